/*
 * Opens a house ad's destination with an ACTION_VIEW intent: either a market details link for a
 * package, limited to a named store app, or a plain URL. Both go through one launcher that adds
 * FLAG_ACTIVITY_NEW_TASK and swallows a failed start.
 */
package com.ads.banner.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens what a house ad points to.
 */
public class AdClickHandler {
    private static AdClickHandler instance = null;

    public static AdClickHandler getInstance() {
        if (instance == null) {
            instance = new AdClickHandler();
        }
        return instance;
    }

    /** The app's details page in the given store app. */
    public void openMarket(Context context, String packageName, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(marketPackage);
        start(context, intent);
    }

    public void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void start(Context context, Intent intent) {
        try {
            // Android needs this flag to start an activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
