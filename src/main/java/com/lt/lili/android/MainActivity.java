package com.lt.lili.android;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app: the game page in Cordova's WebView, with AdvertPlugin loaded at start.
 */
public class MainActivity extends CordovaActivity {
    private static MainActivity instance = null;

    /** The running activity; set before Cordova starts the plugins. */
    public static MainActivity GetActivity() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which starts Cordova and its plugins, so they can already
        // reach the activity.
        instance = this;
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
