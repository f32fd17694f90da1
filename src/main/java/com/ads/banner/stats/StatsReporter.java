/*
 * Sends one fire-and-forget GET per house-ad event to the statistics URL on a new thread; type and
 * action go into the query as given, target URL-encoded, and any failure is only printed.
 */
package com.ads.banner.stats;

import com.ads.config.AdUrls;
import com.ixsator.sample.ltkj.ad.util.HttpJsonClient;

import java.net.URLEncoder;

/**
 * Counts house-ad events (action 0 impression, 1 click) at the statistics server, off the main
 * thread.
 */
public class StatsReporter {
    public static void report(final String type, final String action, final String target) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpJsonClient.get(AdUrls.statisticsUrl + "?type=" + type + "&action=" + action
                            + "&target=" + URLEncoder.encode(target, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
