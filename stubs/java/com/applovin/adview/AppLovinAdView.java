// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** Banner view: a plain solid colour; a click reaches the click listener. */
public class AppLovinAdView extends View {
    private final AppLovinAd ad = new AppLovinAd() {};
    private AppLovinAdLoadListener loadListener;
    /**
     * Never called here, though the SDK reports adDisplayed and adHidden to it as a banner shows
     * and goes.
     */
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x30, 0x60, 0xC0));
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.adClicked(ad);
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /** Loads an ad; the load listener hears adReceived or failedToReceiveAd(-1). */
    public void loadNextAd() {
        AppLovinSdk.load(getContext(), () -> {
            if (loadListener != null) {
                loadListener.adReceived(ad);
            }
        }, () -> {
            if (loadListener != null) {
                loadListener.failedToReceiveAd(-1);
            }
        });
    }

    /** Drops all listeners. */
    public void destroy() {
        loadListener = null;
        displayListener = null;
        clickListener = null;
    }
}
