// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.sdk;

/** Hears the answer to a load; error code -1 means no network. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
