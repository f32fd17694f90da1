// Stand-in for the Facebook Audience Network class of this name: ads are not served here; see README.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Rewarded video: load, then show once. */
public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private volatile boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad; the listener hears onAdLoaded or onError(NETWORK_ERROR). */
    public void loadAd() {
        AdError.load(context, () -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onError(this, AdError.NETWORK_ERROR);
            }
        });
    }

    /** True once a load succeeded and until the next show. */
    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows a loaded ad: impression, completed, closed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
            if (listener != null) {
                listener.onRewardedVideoCompleted();
            }
            if (listener != null) {
                listener.onRewardedVideoClosed();
            }
        });
    }
}
