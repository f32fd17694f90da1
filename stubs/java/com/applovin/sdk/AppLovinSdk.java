// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/** One instance per process; also holds the shared load helper of the stand-in ads. */
public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    /** Creates the process-wide instance if there is none yet. */
    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    /** Returns the process-wide instance, creating it with this Context on first use. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    /**
     * Answers a load on the main looper: runs {@code ok} if the device has an active connected
     * network, else {@code failed}.
     */
    public static void load(Context context, Runnable ok, Runnable failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Success needs only a network here; the SDK asks its servers and may get no fill.
            if (info != null && info.isConnected()) {
                ok.run();
            } else {
                failed.run();
            }
        });
    }
}
