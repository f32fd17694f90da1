// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/** Rewarded video: preload, then show once. */
public class AppLovinIncentivizedInterstitial {
    private final Context context;
    private final AppLovinAd ad = new AppLovinAd() {};
    private volatile boolean ready;

    private AppLovinIncentivizedInterstitial(Context context) {
        this.context = context;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(context);
    }

    /** Loads an ad; the listener (if any) hears adReceived or failedToReceiveAd(-1). */
    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.load(context, () -> {
            ready = true;
            if (listener != null) {
                listener.adReceived(ad);
            }
        }, () -> {
            if (listener != null) {
                listener.failedToReceiveAd(-1);
            }
        });
    }

    /** True once a preload succeeded and until the next show. */
    public boolean isAdReadyToDisplay() {
        return ready;
    }

    /** Shows a ready ad: adDisplayed, userRewardVerified (empty map), adHidden. */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
            Object playbackListener, AppLovinAdDisplayListener displayListener) {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
            // The playback listener is never called here, though the SDK reports video start and
            // end to it.
            if (rewardListener != null) {
                rewardListener.userRewardVerified(ad, new HashMap<>());
            }
            if (displayListener != null) {
                displayListener.adHidden(ad);
            }
        });
    }
}
