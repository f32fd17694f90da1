/*
 * Blocking HTTP GET helpers with 10-second connect and read timeouts. get returns the body decoded
 * as UTF-8, or "" after logging any exception. fetchJson parses that body, so a failed request or
 * a body that is not a JSON object gives null.
 */
package com.ixsator.sample.ltkj.ad.util;

import com.ixsator.sample.ltkj.DebugLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpJsonClient {
    /** GET url; the body as text, or "" on any failure. */
    public static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An HTTP error status makes getInputStream throw, so the caller gets "" and never the
            // error body.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // Runs after a read failure as well as after success.
                connection.disconnect();
            }
        } catch (Exception e) {
            DebugLogger.logException(e);
            return "";
        }
    }

    /** GET url and parse it; null on any failure. */
    public static JSONObject fetchJson(String url) {
        try {
            return new JSONObject(get(url));
        } catch (Exception e) {
            DebugLogger.logException(e);
            return null;
        }
    }
}
