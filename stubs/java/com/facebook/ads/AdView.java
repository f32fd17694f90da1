// Stand-in for the Facebook Audience Network class of this name: ads are not served here; see README.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Banner view: a plain solid colour; a click reaches the listener's onAdClicked. */
public class AdView extends View implements Ad {
    private final String placementId;
    /**
     * onLoggingImpression never comes here; the SDK calls it once the banner is seen.
     */
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(0x3B, 0x59, 0x98));
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad; the listener hears onAdLoaded or onError(NETWORK_ERROR). */
    public void loadAd() {
        AdError.load(getContext(), () -> {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onError(this, AdError.NETWORK_ERROR);
            }
        });
    }

    /** Drops the listener. */
    public void destroy() {
        listener = null;
    }
}
