package com.ixsator.sample.ltkj.ad.listener;

/**
 * How a show request ends; each callback gets the AdType value of the request.
 */
public interface AdListener {
    void onNotShown(int adType);

    void onLimitReached(int adType);

    void onNoAd(int adType);

    void onPlayFailed(int adType);

    void onPlaySuccess(int adType);

    /**
     * Direct mode ends a request with this at once, and nothing plays.
     */
    void onAdEnd(int adType);

    void onPendingAd(int adType);
}
