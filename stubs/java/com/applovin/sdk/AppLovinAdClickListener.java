// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.sdk;

/** Hears a click on an ad. */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
