/*
 * Adapts the Facebook Audience Network SDK to the AdChannel contract for interstitials, rewarded
 * videos and banners. Placement IDs are read from AdConfig during the load calls. An empty ID
 * marks that type as uninitialized and keeps canShow false for it. Interstitial and video setup
 * also require the Facebook app, which is checked once in the constructor. Loading and banner
 * creation are posted as codes to a main-looper Handler; errors retry after 30 seconds while
 * failCount is below 3, and closing an ad queues the next load. Each show method ignores repeated
 * calls for 2 seconds.
 */
package com.ixsator.sample.ltkj.ad.channel.facebook;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ixsator.sample.ltkj.DebugLogger;
import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.channel.AdChannel;
import com.ixsator.sample.ltkj.ad.channel.ChannelType;
import com.ixsator.sample.ltkj.ad.model.AdGroup;
import com.ixsator.sample.ltkj.ad.util.AdConfig;
import com.ixsator.sample.ltkj.ad.util.AppInstallChecker;

public class FacebookChannel extends AdChannel {
	/**
	 * Created eagerly, so the app-install check runs at class initialization and needs AdManager's
	 * activity by then.
	 */
	private static FacebookChannel instance = new FacebookChannel();

	public static FacebookChannel getInstance() {
		return instance;
	}

	private InterstitialAd interstitialAd;
	private RewardedVideoAd rewardedVideoAd;
	private AdView bannerAdView;
	/**
	 * Set once in the constructor; it gates interstitial and video setup and the AD case of
	 * isSupported.
	 */
	private boolean hasFacebookApp = false;
	/**
	 * Placement IDs stay empty until a load call reads a non-empty value from AdConfig. While an
	 * ID is empty, canShow is false for its type. Once the interstitial or video ID is set, later
	 * load calls skip setup.
	 */
	String interstitialPlacementId = "";
	/**
	 * Each show method sets its cooldown flag, and a background thread clears it 2 seconds later.
	 */
	private boolean isInterstitialCooldown=false;
	private boolean isVideoCooldown=false;
	private boolean isBannerCooldown=false;
	private String videoPlacementId = "";
	/**
	 * False while an interstitial is on screen and true again after dismissal; while it is false,
	 * showInterstitial shows nothing.
	 */
	private boolean canShowInterstitial = true;
	private String bannerPlacementId = "";
	private Handler handler=null;

	private FacebookChannel() {
		hasFacebookApp = AppInstallChecker.isAppInstalled(AdManager.getActivity(), "com.facebook.katana");
	}
	@Override
	public void loadVideo(){
		super.loadVideo();
		if("".equals(videoPlacementId)){
			if (!hasFacebookApp) {
				DebugLogger.logInfo("[InitVideo]Facebook 没有安装客户端");
				setInitialized(AdGroup.AdType.Video, false);
			} else {
				videoPlacementId = AdConfig.getString("fbVideoId", "");
				DebugLogger.logInfo("Facebook 开始初始化:" + videoPlacementId);
				if ("".equals(videoPlacementId)) {
					DebugLogger.logInfo("[InitVideo]Facebook 插屏没有配置cha.chg");
					setInitialized(AdGroup.AdType.Video, false);
				} else {
					rewardedVideoAd = new RewardedVideoAd(AdManager.getActivity(), videoPlacementId);
					rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
						@Override
						public void onError(Ad ad, AdError e) {
							DebugLogger.logInfo("onError:" + e.getErrorMessage());
							// The retry decision reads failCount before this failure is recorded
							// by onAdFailed or onNoFill. A no-fill error code is reported as
							// onNoFill, any other code as onAdFailed, and onAdError follows in
							// both cases.
							if (getAdState(AdGroup.AdType.Video).failCount < 3) {
								getHandler().sendEmptyMessageDelayed(4, 30000);
							}
							if (AdError.NO_FILL.getErrorCode() == e.getErrorCode()) {
								onNoFill(AdGroup.AdType.Video);
							} else {
								onAdFailed(AdGroup.AdType.Video, "" + e.getErrorCode());
							}
							onAdError(AdGroup.AdType.Video, "facebook");
						}

						@Override
						public void onAdLoaded(Ad ad) {
							DebugLogger.logInfo("onAdLoaded:" + ad.getPlacementId());
							// The outer method has to be named through FacebookChannel.this
							// because the listener's own onAdLoaded hides it.
							FacebookChannel.this.onAdLoaded(AdGroup.AdType.Video, "facebook");
						}

						@Override
						public void onAdClicked(Ad ad) {
							DebugLogger.logInfo("onAdClicked:" + ad.getPlacementId());
							FacebookChannel.this.onAdClicked(AdGroup.AdType.Video, "facebook");
						}

						@Override
						public void onLoggingImpression(Ad ad) {
							DebugLogger.logInfo("onInterstitialDisplayed:" + ad.getPlacementId());
							onAdShown(AdGroup.AdType.Video);
							onAdImpression(AdGroup.AdType.Video, "facebook");
						}

						@Override
						public void onRewardedVideoCompleted() {
							onAdDismissed(AdGroup.AdType.Video);
						}

						@Override
						public void onRewardedVideoClosed() {
							// Closing the video resets its state and queues the next load through
							// code 4.
							resetAd(AdGroup.AdType.Video);
							getHandler().sendEmptyMessage(4);
						}
					});
					// Queues the first video load on the main thread.
					getHandler().sendEmptyMessage(4);
				}
			}
		}

	}
	@Override
	public void loadInterstitial() {
		super.loadInterstitial();
		if("".equals(interstitialPlacementId)) {
			if (!hasFacebookApp) {
				DebugLogger.logInfo("[InitAd]Facebook 没有安装客户端");
				setInitialized(AdGroup.AdType.AD, false);
			} else {
				interstitialPlacementId = AdConfig.getString("fbPlacementId", "");
				DebugLogger.logInfo("Facebook 开始初始化:" + interstitialPlacementId);
				if ("".equals(interstitialPlacementId)) {
					DebugLogger.logInfo("[InitAd]Facebook 插屏没有配置cha.chg");
					setInitialized(AdGroup.AdType.AD, false);
				} else {
					interstitialAd = new InterstitialAd(AdManager.getActivity(), interstitialPlacementId);
					interstitialAd.setAdListener(new InterstitialAdListener() {

						public void onInterstitialDisplayed(Ad ad) {
							canShowInterstitial = false;
							DebugLogger.logInfo("onInterstitialDisplayed:" + ad.getPlacementId());
							onAdShown(AdGroup.AdType.AD);
							onAdImpression(AdGroup.AdType.AD, "facebook");
						}

						public void onInterstitialDismissed(Ad ad) {
							DebugLogger.logInfo("onInterstitialDismissed:" + ad.getPlacementId());
							canShowInterstitial = true;
							onAdDismissed(AdGroup.AdType.AD);
							resetAd(AdGroup.AdType.AD);
							// Dismissal re-enables showing, resets the state and queues the next
							// interstitial load.
							getHandler().sendEmptyMessage(1);
						}

						@Override
						public void onError(Ad ad, AdError e) {
							DebugLogger.logInfo("onError:" + ad.getPlacementId() + " , " + e.getErrorCode() + " , " + e.getErrorMessage());
							if (getAdState(AdGroup.AdType.AD).failCount < 3) {
								getHandler().sendEmptyMessageDelayed(1, 30000);
							}
							if (AdError.NO_FILL.getErrorCode() == e.getErrorCode()) {
								onNoFill(AdGroup.AdType.AD);
							} else {
								onAdFailed(AdGroup.AdType.AD, "" + e.getErrorCode());
							}
							onAdError(AdGroup.AdType.AD, "facebook");
						}

						@Override
						public void onAdLoaded(Ad ad) {
							DebugLogger.logInfo("onAdLoaded:" + ad.getPlacementId());
							FacebookChannel.this.onAdLoaded(AdGroup.AdType.AD, "facebook");
						}

						@Override
						public void onAdClicked(Ad ad) {
							DebugLogger.logInfo("onAdClicked:" + ad.getPlacementId());
							FacebookChannel.this.onAdClicked(AdGroup.AdType.AD, "facebook");
						}

						@Override
						public void onLoggingImpression(Ad ad) {
							// Interstitial impressions are reported from onInterstitialDisplayed,
							// so this callback only logs.
							DebugLogger.logInfo("onLoggingImpression:" + ad.getPlacementId());
						}
					});


					getHandler().sendEmptyMessage(1);
				}
			}
		}
	}

	@Override
	public void loadBanner() {
		super.loadBanner();
		// Setup runs again once destroyBanner has dropped the view, unless its creation is queued.
		if(("".equals(bannerPlacementId) || bannerAdView == null) && !getHandler().hasMessages(3)) {
			// The banner ID is read again each time setup runs, and the banner does not require
			// the Facebook app.
			bannerPlacementId = AdConfig.getString("facebookBanner", "");
			DebugLogger.logInfo("Facebook 横幅开始初始化 :" + bannerPlacementId);
			if ("".equals(bannerPlacementId)) {
				DebugLogger.logInfo("[InitBanner]Facebook 插屏没有配置cha.chg");
				setInitialized(AdGroup.AdType.Banner, false);
			}else{
				getHandler().sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Runs on the main thread through code 3 and adds the view without loading it; loading comes
	 * later from code 2, sent by showBanner or by an error retry. Layout is 320 by 50
	 * density-independent pixels, so a density of 3.0 gives 960 by 150 pixels, with gravity from
	 * "bannerPos" defaulting to "9".
	 */
	private void createBanner() {
		float density = AdManager.getActivity().getResources().getDisplayMetrics().density;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density));
		params.gravity = getGravity(Integer.parseInt(AdConfig.getString("bannerPos", "9")));
		bannerAdView = new AdView(AdManager.getActivity(), bannerPlacementId, AdSize.BANNER_HEIGHT_50);
		bannerAdView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				if (getAdState(AdGroup.AdType.Banner).failCount < 3) {
					getHandler().sendEmptyMessageDelayed(2, 30000);
				}
				DebugLogger.logInfo(getChannel().GetName() + " Banner onError : " + ad.getPlacementId() + " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());
				onAdFailed(AdGroup.AdType.Banner, adError.getErrorMessage());
				onAdError(AdGroup.AdType.Banner, "facebook");
			}

			@Override
			public void onAdLoaded(Ad ad) {
				DebugLogger.logInfo(getChannel().GetName() + " Banner onAdLoaded : " + ad.getPlacementId());
				// A successful banner load is reported as loaded, as an impression and as
				// dismissed, in that order.
				FacebookChannel.this.onAdLoaded(AdGroup.AdType.Banner, "facebook");
				onAdImpression(AdGroup.AdType.Banner, "facebook");
				onAdDismissed(AdGroup.AdType.Banner);

			}

			@Override
			public void onAdClicked(Ad ad) {
				FacebookChannel.this.onAdClicked(AdGroup.AdType.Banner, "facebook");
				DebugLogger.logInfo(getChannel().GetName() + " Banner onAdClicked : " + ad.getPlacementId());
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				DebugLogger.logInfo(getChannel().GetName() + " Banner onLoggingImpression : " + ad.getPlacementId());

			}
		});
		getContainer().addView(bannerAdView, params);
	}

	@Override
	public void showInterstitial(int rate) {
		// Calls made within 2 seconds of an accepted call return before startShow, so they are not
		// recorded at all.
		super.showInterstitial(rate);
		if (isInterstitialCooldown) {
			return;
		}
		isInterstitialCooldown = true;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					isInterstitialCooldown=false;
				} catch (Exception e) {
					DebugLogger.logException(e);
				}
			}
		}.start();
		startShow(1, AdGroup.AdType.AD, "facebook");
		DebugLogger.logDebug("" + canShowInterstitial);
		try {
			if (canShowInterstitial) {
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					interstitialAd.show();
				} else {
					// With no loaded ad, the failure is reported and a load is queued through code
					// 1 after 10 ms.
					onAdFailed(AdGroup.AdType.AD, "");

					getHandler().sendEmptyMessageDelayed(1, 10);
				}
			}
		} catch (Exception e) {
			DebugLogger.logException(e);
		}


	}
	@Override
	public void showVideo(int rate)
	{
		super.showVideo(rate);
		// A call during the cooldown still clears the pending video in AdManager before returning.
		if(isVideoCooldown){
			AdManager.clearPendingAd(ChannelType.facebook, AdGroup.AdType.Video);
			return;
		}

		isVideoCooldown=true;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					isVideoCooldown=false;
				} catch (Exception e) {
					DebugLogger.logException(e);
				}
			}
		}.start();
		startShow(1, AdGroup.AdType.Video, "facebook");
		if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
			try {
				// An IllegalStateException from show is only logged, so nothing is reported for
				// that attempt.
				rewardedVideoAd.show();
			}
			catch (IllegalStateException e){
				DebugLogger.logException(e);
			}
		} else {
			onAdFailed(AdGroup.AdType.Video, "");
			getHandler().sendEmptyMessageDelayed(4, 10);
			// A failed show reports the failure, queues a reload and clears the pending video.
			AdManager.clearPendingAd(ChannelType.facebook, AdGroup.AdType.Video);
		}

	}
	@Override
	public void showBanner(int rate) {
		super.showBanner(rate);
		// Banner calls within 2 seconds of an accepted call are ignored.
		if (isBannerCooldown) {
			return;
		}
		isBannerCooldown = true;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					isBannerCooldown = false;
				} catch (Exception e) {
					DebugLogger.logException(e);
				}
			}
		}.start();
			startShow(1, AdGroup.AdType.Banner, "facebook");
			if (bannerAdView == null) {
				loadBanner();
			}
			// Creation, code 3, is sent with no delay, so it is handled before this load, which is
			// posted 10 ms later.
			getHandler().sendEmptyMessageDelayed(2, 10);
	}
	@Override
	public void destroyBanner(){
		super.destroyBanner();
		// Nulling the view makes the next loadBanner queue a new banner.
		if(bannerAdView!=null){
			bannerAdView.destroy();
			bannerAdView=null;
		}
	}
	/**
	 * Each load helper does nothing when its ad object has not been set up.
	 */
	private void loadInterstitialAd(){
		if(interstitialAd!=null){
			interstitialAd.loadAd();
		}
	}
	private void loadVideoAd(){
		if(rewardedVideoAd!=null){
			rewardedVideoAd.loadAd();
		}
	}
	private void loadBannerAd(){
		// The catch also covers the call when no banner view exists, for example when the banner
		// ID is empty.
		try {
			bannerAdView.loadAd();
		}
		catch (Exception e){
			DebugLogger.logException(e);
		}
	}
	/**
	 * Codes handled: 1 loads the interstitial, 2 loads the banner, 3 creates the banner and 4
	 * loads the video.
	 */
	private Handler getHandler(){
		if(handler==null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
						case 1:
							loadInterstitialAd();
							break;
						case 4:
							loadVideoAd();
							break;
						case 3:
							createBanner();
							break;
						case 2:
							loadBannerAd();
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
		return ChannelType.facebook;
	}

	/**
	 * AD is supported only when the Facebook app is installed. Banner and Video always report
	 * true, although video setup still needs the app.
	 */
	@Override
	public boolean isSupported(AdGroup.AdType adType) {
		boolean result=false;
		switch (adType) {
			case AD:
				result=hasFacebookApp; break;
			case Banner:
				result=true; break;
			case Video:
				result=true;break;
		}
		return result;
	}

	/**
	 * Each type can be shown only when its placement ID is non-empty and its cooldown is inactive;
	 * any other type gives false.
	 */
	@Override
	public boolean canShow(AdGroup.AdType adType) {
		boolean result = true;
		switch (adType) {
			case AD:
				if("".equals(interstitialPlacementId)||isCoolingDown(adType)) {
					result = false;
				}break;
			case Video:
				if("".equals(videoPlacementId)||isCoolingDown(adType)) {
					result = false;
				}break;
			case Banner:
				if("".equals(bannerPlacementId)||isCoolingDown(adType)) {
					result = false;
				}break;
			default:
				result = false;
		}
		return result;
	}

}
