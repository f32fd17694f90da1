/*
 * Builds the query string that identifies this app install to the ad server; every value is
 * URL-encoded except the SDK version and the 0/1 pic_bottom flag.
 */
package com.ixsator.sample.ltkj.ad.util;

import android.content.Context;

import com.ixsator.sample.ltkj.ad.AdManager;

import java.net.URLEncoder;

public class QueryBuilder {
    /** package, app version, SDK version, channel and the picture-at-bottom flag. */
    public static String buildQuery(Context context, boolean isPicBottom, String channelName) throws Exception {
        // A null versionName becomes the text "null" through String.valueOf.
        String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        return "package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                + "&version=" + URLEncoder.encode(String.valueOf(appVersion), "UTF-8")
                + "&sdk=" + AdManager.version
                + "&channel=" + URLEncoder.encode(channelName, "UTF-8")
                + "&pic_bottom=" + (isPicBottom ? 1 : 0);
    }
}
