// Stand-in for the Facebook Audience Network class of this name: ads are not served here; see README.
package com.facebook.ads;

import android.content.Context;

/** Interstitial: a show is displayed, logged, then dismissed. */
public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    void shown() {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        // The SDK dismisses only when the user closes it.
        listener.onInterstitialDismissed(this);
    }
}
