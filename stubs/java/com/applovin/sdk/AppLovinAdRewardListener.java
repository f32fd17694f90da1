// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.sdk;

import java.util.Map;

/** Hears the reward outcome of a rewarded ad. */
public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
