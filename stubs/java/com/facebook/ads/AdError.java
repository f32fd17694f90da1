// Stand-in for the Facebook Audience Network class of this name: ads are not served here; see README.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/** An error code and message; also holds the shared load helper of the stand-in ads. */
public class AdError {
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Answers a load on the main looper: runs {@code ok} if the device has an active connected
     * network, else {@code failed}.
     */
    static void load(Context context, Runnable ok, Runnable failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Success needs only a network here; the SDK asks its servers and may answer NO_FILL.
            if (info != null && info.isConnected()) {
                ok.run();
            } else {
                failed.run();
            }
        });
    }
}
