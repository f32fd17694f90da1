/*
 * Bridges the web page's ad calls to AdManager. initJava stores the VideoListener and initialises
 * logging and the SDK. The three show methods parse the ad point to an int and pass one shared
 * AdListener, and closeBannerAd clears every channel's banner on the UI thread. The shared
 * listener only logs outcomes, except that a successful rewarded video is forwarded to the stored
 * VideoListener.
 */
package com.htmlsdk;

import android.app.Activity;

import com.ixsator.sample.ltkj.DebugLogger;
import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.channel.ChannelManager;
import com.ixsator.sample.ltkj.ad.channel.ChannelType;
import com.ixsator.sample.ltkj.ad.listener.AdListener;
import com.ixsator.sample.ltkj.ad.model.AdGroup;

/**
 * The page's ad calls, on the ad SDK. An ad point string is the SDK's position.
 */
public class Sdk4Html {
    /** Set from the config's is_vip: no interstitials or banners. */
    public static boolean isVip = false;
    /**
     * Set by initJava; until then a completed video is logged but not forwarded.
     */
    private static VideoListener videoListener = null;

    /** A completed rewarded video is reported to the VideoListener; the rest is only logged. */
    private static final AdListener listener = new AdListener() {
        @Override
        public void onNotShown(int adType) {
            DebugLogger.log("onNotShown " + adType);
        }

        @Override
        public void onLimitReached(int adType) {
            DebugLogger.log("onLimitReached " + adType);
        }

        @Override
        public void onNoAd(int adType) {
            DebugLogger.log("onNoAd " + adType);
        }

        @Override
        public void onPlayFailed(int adType) {
            DebugLogger.log("onPlayFailed " + adType);
        }

        @Override
        public void onPlaySuccess(int adType) {
            DebugLogger.log("onPlaySuccess " + adType);
            // Only the Video type fires the reward callback; a successful interstitial or banner
            // is only logged.
            if (adType == AdGroup.AdType.Video.value && videoListener != null) {
                videoListener.onVideoSuccess();
            }
        }

        @Override
        public void onAdEnd(int adType) {
            DebugLogger.log("onAdEnd " + adType);
        }

        @Override
        public void onPendingAd(int adType) {
            DebugLogger.log("onPendingAd " + adType);
        }
    };

    public static void initJava(Activity activity, VideoListener listener) {
        videoListener = listener;
        DebugLogger.initDebug(activity);
        AdManager.init(activity);
    }

    public static void showFullAd(Activity activity, String adPoint) {
        // A non-numeric or null ad point makes Integer.parseInt throw NumberFormatException to the
        // caller.
        AdManager.showAd(Integer.parseInt(adPoint), listener);
    }

    public static void showVideo(Activity activity, String adPoint) {
        AdManager.showAd(Integer.parseInt(adPoint), listener);
    }

    public static void showBanner(Activity activity, String adPoint) {
        AdManager.showAd(Integer.parseInt(adPoint), listener);
    }

    public static void closeBannerAd(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Covers every ChannelType, including those mapped to the channel that supports
                // nothing, so every real channel's banner container is emptied and hidden.
                for (ChannelType type : ChannelType.values()) {
                    ChannelManager.get(type).destroyBanner();
                }
            }
        });
    }

    public static void toast(String msg) {
        AdManager.showToast(msg);
    }
}
