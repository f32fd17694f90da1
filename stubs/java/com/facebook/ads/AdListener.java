// Stand-in for the Facebook Audience Network class of this name: ads are not served here; see README.
package com.facebook.ads;

/** Hears load, click and impression events of an ad. */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
