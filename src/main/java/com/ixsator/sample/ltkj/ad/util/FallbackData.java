package com.ixsator.sample.ltkj.ad.util;

/**
 * The config used when neither the network nor the saved copy has one: a group for each type on
 * AppLovin, which needs no placement id.
 */
public class FallbackData {
    public static String getDefault() {
        // Groups carry no mode, closed, weight or limit, so the parse defaults apply: mode 0 (概率),
        // weight 1, no limit.
        return "{\"status\":1,\"data\":["
                + "{\"type\":\"AD\",\"slots\":[{\"channel\":\"applovin\"}]},"
                + "{\"type\":\"Video\",\"slots\":[{\"channel\":\"applovin\"}]},"
                + "{\"type\":\"Banner\",\"slots\":[{\"channel\":\"applovin\"}]}]}";
    }
}
