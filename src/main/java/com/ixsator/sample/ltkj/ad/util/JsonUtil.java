package com.ixsator.sample.ltkj.ad.util;

import org.json.JSONObject;

public class JsonUtil {
    /** A number or numeric string, else defValue. */
    public static int getInt(JSONObject json, String key, int defValue) {
        // A numeric string parses. JSON null or other text gives defValue.
        return json.optInt(key, defValue);
    }

    /** A duration in seconds, given as a number or numeric string, else defValue. */
    public static long getDuration(JSONObject json, String key, long defValue) {
        // No conversion: the value stays in seconds.
        return json.optLong(key, defValue);
    }
}
