// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/** Factory for interstitial dialogs. */
public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    /** Creates a dialog whose first load starts at once. */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        AppLovinInterstitialAdDialog dialog = new AppLovinInterstitialAdDialog(context);
        dialog.load();
        return dialog;
    }
}
