/*
 * Adapts the AppLovin SDK to the AdChannel contract for interstitials, rewarded videos and
 * banners. SDK callbacks become base-class events such as onAdLoaded, onAdShown, onAdFailed and
 * onAdClicked. Ad objects are created lazily by the load methods. Banner creation, banner reloads
 * and video preloads are posted as numeric codes to one main-looper Handler, so they run on the UI
 * thread whatever thread asks for them. Interstitial readiness is found by a background polling
 * thread rather than by the load callback.
 */
package com.ixsator.sample.ltkj.ad.channel.applovin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.ixsator.sample.ltkj.DebugLogger;
import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.channel.AdChannel;
import com.ixsator.sample.ltkj.ad.channel.ChannelType;
import com.ixsator.sample.ltkj.ad.model.AdGroup;
import com.ixsator.sample.ltkj.ad.util.AdConfig;

import java.util.Map;

public class AppLovinChannel extends AdChannel {
    /**
     * Created eagerly when the class initializes, so the constructor's SDK initialization runs on
     * the first reference to the class and needs AdManager's activity by then.
     */
    private static AppLovinChannel instance = new AppLovinChannel();
    private Handler handler = null;
    /**
     * The type that every interstitial dialog listener reports under; it starts as AD and
     * showInterstitial sets it to AD again.
     */
    private AdGroup.AdType currentAdType = AdGroup.AdType.AD;
    AppLovinInterstitialAdDialog interstitialDialog;
    AppLovinAdView adView;
    AppLovinIncentivizedInterstitial incentivizedAd;

    private AppLovinChannel() {
        AppLovinSdk.initializeSdk(AdManager.getActivity());
    }

    /**
     * Codes handled: 1 calls onInterstitialShown, 2 preloads the video, 3 reloads the banner and 4
     * creates the banner; other codes only get the default dispatch.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            onInterstitialShown();
                            break;
                        case 2:
                            preloadVideo();
                            break;
                        case 3:
                            reloadBanner();
                            break;
                        case 4:
                            createBanner();
                            break;
                    }
                    super.dispatchMessage(msg);
                }

            };
        }
        return handler;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.applovin;
    }

    /**
     * Each of AD, Video and Banner can be shown unless its cooldown is active; any other type
     * gives false.
     */
    @Override
    public boolean canShow(AdGroup.AdType adType) {
        boolean result = false;
        switch (adType) {
            case AD:
                result = !isCoolingDown(adType);
                break;
            case Video:
                result = !isCoolingDown(adType);
                break;
            case Banner:
                result = !isCoolingDown(adType);
                break;
        }
        return result;
    }

    @Override
    public boolean isSupported(AdGroup.AdType adType) {
        boolean result = false;
        switch (adType) {
            case AD:
            case Video:
            case Banner:
                result = true;
                break;
        }
        return result;
    }

    public static AppLovinChannel getInstance() {
        return instance;
    }

    /**
     * The dialog and its listeners are created only on the first call; later calls run only the
     * base-class step. adReceived does nothing, so the load is reported by startReadyPolling.
     */
    @Override
    public void loadInterstitial() {
        super.loadInterstitial();
        if (interstitialDialog == null) {

            interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AdManager.getActivity()), AdManager.getActivity());
            interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    onAdShown(currentAdType);
                    onAdImpression(currentAdType, "applovin");
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    onAdDismissed(currentAdType);
                    // Clears the interstitial state after dismissal so it can be shown again.
                    resetAd(currentAdType);
                }
            });
            interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    onAdClicked(currentAdType, "applovin");
                }
            });
            interstitialDialog.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {

                }

                @Override
                public void failedToReceiveAd(int i) {
                    onAdFailed(currentAdType, "" + i);
                }
            });
            // Polling starts once, together with the dialog creation.
            startReadyPolling();
        }
    }

    /**
     * Checks readiness every 3 seconds for about 27 seconds in all; if the ad never becomes ready,
     * the thread ends without reporting anything.
     */
    private void startReadyPolling() {
        new Thread() {
            public void run() {
                int i = 0;
                try {
                    // wait for the interstitial to become ready, giving up after nine waits
                    while (interstitialDialog == null || !interstitialDialog.isAdReadyToDisplay()) {
                        if (++i > 9)
                            return;
                        Thread.sleep(3000);
                    }
                    // Reports the load under currentAdType once the dialog says an ad is ready to
                    // display.
                    onAdLoaded(currentAdType, "applovin");
                } catch (Exception e) {
                    DebugLogger.logException(e);
                }

            }
        }.start();
    }

    private void onInterstitialShown() {

    }

    /**
     * startShow is called before the readiness check, so a show attempt is recorded even when
     * nothing is ready and onAdFailed follows.
     */
    @Override
    public void showInterstitial(int rate) {
        super.showInterstitial(rate);
        currentAdType = AdGroup.AdType.AD;
        startShow(1, currentAdType, "applovin");
        if (interstitialDialog != null && interstitialDialog.isAdReadyToDisplay()) {
            interstitialDialog.show();
        } else {
            onAdFailed(currentAdType, "");
            DebugLogger.logInfo("applovin插屏还没有加载成功");
            getHandler().sendEmptyMessageDelayed(1, 10);
        }
    }

    @Override
    public void loadBanner() {
        super.loadBanner();
        // Banner creation is deferred to the main thread through code 4, and is skipped once a
        // view exists or its creation is queued.
        if (adView == null && !getHandler().hasMessages(4)) {
            getHandler().sendEmptyMessage(4);
        }
    }

    /**
     * Runs on the main thread through code 4. The view is 320 by 50 density-independent pixels, so
     * a density of 2.0 gives 640 by 100 pixels. Gravity comes from the "bannerPos" setting,
     * defaulting to "9", and a non-numeric value makes parseInt throw.
     */
    private void createBanner() {
        adView = new AppLovinAdView(AppLovinAdSize.BANNER, AdManager.getActivity());
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // Each received banner is reported as loaded and then as dismissed.
                onAdLoaded(AdGroup.AdType.Banner, "applovin");
                onAdDismissed(AdGroup.AdType.Banner);
            }

            @Override
            public void failedToReceiveAd(int i) {
                onAdFailed(AdGroup.AdType.Banner, i + "");
            }
        });
        adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                DebugLogger.logInfo(getChannel().GetName() + "Banner onAdClosed");
            }
        });
        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                // Banner impressions are reported only on a click, together with the click itself.
                onAdImpression(AdGroup.AdType.Banner, "applovin");
                onAdClicked(AdGroup.AdType.Banner, "applovin");
            }
        });
        // The first ad load is requested before the view is added to the container.
        adView.loadNextAd();
        float density = AdManager.getActivity().getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        params.gravity = getGravity(Integer.parseInt(AdConfig.getString("bannerPos", "9")));
        getContainer().addView(adView, params);
    }

    /**
     * When no view exists, loadBanner queues creation with no delay. The reload, code 3, is posted
     * 10 ms later, so creation is handled first and the reload then finds the view.
     */
    @Override
    public void showBanner(int rate) {
        super.showBanner(rate);
        startShow(1, AdGroup.AdType.Banner, "applovin");
        if (adView == null) {
            loadBanner();
        }
        getHandler().sendEmptyMessageDelayed(3, 10);
    }

    private void reloadBanner() {
        if (adView != null) {
            adView.loadNextAd();
        }
    }

    /**
     * Nulling the view lets a later loadBanner queue a new banner.
     */
    @Override
    public void destroyBanner() {
        super.destroyBanner();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Expects incentivizedAd to exist; loadVideo and the failure branch of showVideo create it
     * before posting code 2. A failed preload is retried 30 seconds later while failCount is below
     * 3, and failCount is read before onAdFailed records this failure.
     */
    private void preloadVideo() {
        incentivizedAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                DebugLogger.logInfo("adReceived");
                onAdLoaded(AdGroup.AdType.Video, "applovin");
            }

            @Override
            public void failedToReceiveAd(int i) {
                if (getAdState(AdGroup.AdType.Video).failCount < 3) {
                    getHandler().sendEmptyMessageDelayed(2, 30000);
                }
                onAdFailed(AdGroup.AdType.Video, i + "");
            }
        });
    }

    /**
     * Creates the rewarded ad once and queues its first preload through code 2.
     */
    @Override
    public void loadVideo() {
        super.loadVideo();
        if (incentivizedAd == null) {
            incentivizedAd = AppLovinIncentivizedInterstitial.create(AdManager.getActivity());
            getHandler().sendEmptyMessage(2);
        }
    }

    @Override
    public void showVideo(int rate) {
        super.showVideo(rate);
        startShow(1, AdGroup.AdType.Video, "applovin");
        // An ad that is not ready falls through to the failure branch, which clears the pending
        // video and queues a preload, creating the ad first when loadVideo has not run.
        if (incentivizedAd != null && incentivizedAd.isAdReadyToDisplay()) {
            // A verified reward is reported as dismissal, reward and impression; over-quota and
            // failed validation are reported as no fill; rejected or declined rewards report
            // nothing.
            incentivizedAd.show(AdManager.getActivity(), new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                    onAdDismissed(AdGroup.AdType.Video);
                    onRewardEarned(AdGroup.AdType.Video, "applovin");
                    onAdImpression(AdGroup.AdType.Video, "applovin");
                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                    onNoFill(AdGroup.AdType.Video);
                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                    onNoFill(AdGroup.AdType.Video);
                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

                }
            }, null, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    onAdShown(AdGroup.AdType.Video);

                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    // After the video closes, its state is reset and the next preload is queued.
                    resetAd(AdGroup.AdType.Video);
                    getHandler().sendEmptyMessage(2);
                }
            });
        } else {
            DebugLogger.logInfo("applovin视频还没有加载成功");
            AdManager.clearPendingAd(ChannelType.applovin, AdGroup.AdType.Video);
            onAdFailed(AdGroup.AdType.Video, "");
            if (incentivizedAd == null) incentivizedAd = AppLovinIncentivizedInterstitial.create(AdManager.getActivity());
            getHandler().sendEmptyMessageDelayed(2, 10);
        }
    }

}
