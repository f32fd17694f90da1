// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

/** Interstitial that loads on creation and loads again after each show. */
public class AppLovinInterstitialAdDialog {
    private final Context context;
    private final AppLovinAd ad = new AppLovinAd() {};
    private volatile boolean ready;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdLoadListener loadListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    /** True once a load succeeded and until the next show. */
    public boolean isAdReadyToDisplay() {
        return ready;
    }

    /** Shows a ready ad: displayed, then hidden, then the next load starts. */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
            // Hidden follows displayed at once here; the SDK sends adHidden only when the user
            // closes the ad.
            if (displayListener != null) {
                displayListener.adHidden(ad);
            }
            load();
        });
    }

    void load() {
        AppLovinSdk.load(context, () -> {
            ready = true;
            if (loadListener != null) {
                loadListener.adReceived(ad);
            }
        }, () -> {
            if (loadListener != null) {
                loadListener.failedToReceiveAd(-1);
            }
        });
    }
}
