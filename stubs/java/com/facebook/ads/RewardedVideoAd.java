// Stand-in for the Facebook Audience Network class of this name: ads are not served here; see README.
package com.facebook.ads;

import android.content.Context;

/** Rewarded video: a show is logged, completed (the reward), then closed. */
public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    void shown() {
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        // The SDK closes only when the user does.
        listener.onRewardedVideoClosed();
    }
}
