// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.sdk;

/** Hears an ad being displayed and hidden. */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
