// Stand-in for the Facebook Audience Network: what its interstitial and rewarded video share here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad: load, then show once. */
abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Context context;
    private final String placementId;
    L listener;
    private volatile boolean loaded;

    FullScreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    /** Loads an ad; the listener hears onAdLoaded or onError(NETWORK_ERROR). */
    public void loadAd() {
        AdError.load(context, () -> {
            loaded = true;
            listener.onAdLoaded(this);
        }, () -> listener.onError(this, AdError.NETWORK_ERROR));
    }

    /** True once a load succeeded and until the next show. */
    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows a loaded ad; the listener hears of it on the main looper. */
    public void show() {
        if (loaded) {
            loaded = false;
            new Handler(Looper.getMainLooper()).post(this::shown);
        }
    }

    abstract void shown();
}
