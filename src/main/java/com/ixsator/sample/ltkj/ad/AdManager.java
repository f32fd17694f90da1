/*
 * Routes ad requests from the app to ad channels, and shows a blocking loading dialog while a
 * channel prepares an ad. All UI work goes through one main-thread Handler. init must run first:
 * it records the activity used for dialogs and toasts and posts channel setup, which may trigger
 * release to load network data on a background thread. showAd reads the server config for a
 * position and applies show limits, a per-thousand probability and channel fallbacks. It then
 * hands off to the interstitial, video or banner loader, each guarded by a one-second cooldown
 * flag. setPendingAd and clearPendingAd drive the dialog through handler messages and share
 * currentChannel and currentAdType.
 */
package com.ixsator.sample.ltkj.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ixsator.sample.ltkj.DebugLogger;
import com.ixsator.sample.ltkj.ad.cache.AdCacheManager;
import com.ixsator.sample.ltkj.ad.channel.AdChannel;
import com.ixsator.sample.ltkj.ad.channel.ChannelManager;
import com.ixsator.sample.ltkj.ad.channel.ChannelType;
import com.ixsator.sample.ltkj.ad.channel.adoperation.AdOperation;
import com.ixsator.sample.ltkj.ad.channel.adoperation.CanShowCallback;
import com.ixsator.sample.ltkj.ad.listener.AdListener;
import com.ixsator.sample.ltkj.ad.listener.request.AdRequest;
import com.ixsator.sample.ltkj.ad.model.AdConfig;
import com.ixsator.sample.ltkj.ad.model.AdGroup;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;
import com.ixsator.sample.ltkj.ad.model.AdRecord;
import com.ixsator.sample.ltkj.ad.status.AdStatus;
import com.ixsator.sample.ltkj.ad.util.AdControlUtil;
import com.htmlsdk.Sdk4Html;

import java.util.Random;

public class AdManager {
	public static String version = "209";
	public static boolean debugMode = false;
	public static boolean testMode = false;
	private static Activity currentActivity = null;
	private static String loadingMessage = "";
	private static String closeButtonText = "";
	/**
	 * Runs on the main thread one millisecond after init and initializes every channel except Null
	 * with one shared request. If the cache reports no ads for AdType.Null, it queues a release
	 * message so network data gets loaded.
	 */
	private static Runnable initRunnable = new Runnable() {
		@Override
		public void run() {
			AdRequest adRequest = new AdRequest();
			ChannelType[] channels = ChannelType.values();
			for (int i = 0; i < channels.length; i++) {
				ChannelType channelType = channels[i];
				if (channelType == ChannelType.Null)
					continue;
				ChannelManager.get(channelType).init(adRequest);
			}
			if (!AdCacheManager.getInstance().hasAds(AdType.Null))
				getHandler().sendEmptyMessage(HandlerAction_Release);
		}
	};
	private static ProgressDialog progressDialog = null;

	private static Handler handler = null;
	/**
	 * Makes init run once; later calls are ignored, even with a different activity.
	 */
	private static boolean initialized = false;
	/**
	 * Each flag is set when a load begins and cleared by a helper thread after one second, so
	 * repeat requests within that second are dropped with no listener callback.
	 */
	private static boolean adCooldown = false;
	private static boolean videoCooldown = false;
	private static boolean bannerCooldown = false;
	/**
	 * Target of the pending ad behind the loading dialog. setPendingAd sets it, clearPendingAd
	 * resets it to Null, and the silent-show message reads it.
	 */
	private static ChannelType currentChannel = null;
	private static AdType currentAdType = AdType.Video;

	public static Activity getActivity() {
		return currentActivity;
	}

	public static void init(Activity activity) {
		if (!initialized) {
			initialized = true;
			DebugLogger.log("initAd");
			currentActivity = activity;

			// Dialog texts; until init runs they stay empty strings.
			loadingMessage = "Loading...";
			closeButtonText = "close";

			AdControlUtil.init();

			// Channel setup is posted rather than run inline so init returns at once; it still
			// runs on the main thread.
			getHandler().postDelayed(initRunnable, 1);
		}
	}

	public static void release() {
		// Drops any queued release message, then requests network data off the main thread.
		getHandler().removeMessages(HandlerAction_Release);
		new Thread(new Runnable() {

			@Override
			public void run() {
				AdCacheManager.getInstance().loadNetData();
			}
		}).start();
	}

	private static void loadInterstitial(final AdRecord record) {
		if (!adCooldown) {
			adCooldown = true;
			new Thread() {
				public void run() {
					try {
						sleep(1000);
						adCooldown = false;
					} catch (Exception e) {
						DebugLogger.logException(e);
					}
				}
			}.start();
			// Forces the record type to AD whatever the caller set, then shows it from the main
			// thread.
			record.type = AdType.AD;
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					AdCacheManager.getInstance().showAd(record);
				}
			}, 1);
		}
	}

	private static void loadVideo(final AdRecord record) {
		if (!videoCooldown) {
			videoCooldown = true;
			new Thread() {
				public void run() {
					try {
						sleep(1000);
						videoCooldown = false;
					} catch (Exception e) {
						DebugLogger.logException(e);
					}
				}
			}.start();
			record.type = AdType.Video;
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					AdCacheManager.getInstance().showVideo(record);
				}
			}, 1);
		}
	}

	public static void showAd(int adPositionId, AdListener adListener) {
		AdConfig config = AdCacheManager.getInstance().getCover(adPositionId);
		DebugLogger.log("show()");
		final AdRecord record = new AdRecord();
		record.listener = adListener;
		record.position = adPositionId;
		record.needsInterval = false;
		record.channel = ChannelType.Null;
		// A null config means the position is disabled, except for negative ids, which go straight
		// to video; for example, position -1 with no config calls loadVideo.
		if (config == null) {
			if (adPositionId >= 0) {
				DebugLogger.logDebug(String.format("位置%d的广告不能显示(服务器控制)", adPositionId));
				if (adListener != null) {
					adListener.onNotShown(AdGroup.AdType.AD.value);
				}
			} else {
				loadVideo(record);
			}
		} else {
			// A maxShowCount of 0 or less means no limit; with maxShowCount 3 and a count of 3,
			// the call stops here with onLimitReached.
			if (config.maxShowCount > 0) {
				if (AdCacheManager.getInstance().getPositionCount(adPositionId) >= config.maxShowCount) {
					if (adListener != null) {
						adListener.onLimitReached(config.adType.value);
					}
					return;
				}
			}
			// A negative weight marks the record as needing the interval, for AD only.
			if (config.adType == AdGroup.AdType.AD && config.weight < 0)
				record.needsInterval = true;
			// probability is given per thousand
			if (config.adType != AdGroup.AdType.AD || (new Random().nextInt(1000) < config.probability)) {
				// AD reaches this point only by passing the draw: probability 250 lets
				// nextInt(1000) values 0 to 249 through, about one call in four, while other types
				// always arrive. The configured channel is then replaced by Null when it has no ad
				// of this type or has failed too often.
				record.channel = config.channel;
				if (record.channel != ChannelType.Null) {
					if (!ChannelManager.get(record.channel).hasAd(config.adType)) {
						DebugLogger.logInfo(record.channel + " 没有 " + config.adType + " 广告");
						record.channel = ChannelType.Null;
					} else if (ChannelManager.get(record.channel).isFailedTooMuch(config.adType)) {
						DebugLogger.logInfo(record.channel + " 的 " + config.adType + " 广告播放失败次数太多，切换为默认广告");
						record.channel = ChannelType.Null;
					}
				}
				// Interstitials wait for AdOperation to approve; if the check throws, the ad is
				// loaded anyway. VIP users never get interstitials or banners from here, and the
				// listener gets no callback in that case.
				if (config.adType == AdType.AD) {
					try {
						AdOperation.getInstance().checkCanShow(currentActivity, new CanShowCallback() {

							@Override
							public void onCanShow() {
								DebugLogger.logInfo("AdOperation canShow");
								if (!Sdk4Html.isVip)
									loadInterstitial(record);
							}
						});
					} catch (Exception e) {
						DebugLogger.logException(e);
						if (!Sdk4Html.isVip)
							loadInterstitial(record);
					}
				} else if (config.adType == AdType.Video)
					loadVideo(record);
				else if (!Sdk4Html.isVip)
					loadBanner(adPositionId, adListener);
			} else {
				// When the draw fails, the listener hears onNotShown; with a null listener nothing
				// happens.
				if (adListener != null) {
					DebugLogger.logInfo("概率控制不显示");
					adListener.onNotShown(config.adType.value);
				}
			}
		}
	}

	/**
	 * Public banner entry, also used by showAd; it skips config checks and always uses the Null
	 * channel.
	 */
	public static void loadBanner(int adPositionId, AdListener adListener) {
		if (!bannerCooldown) {
			bannerCooldown = true;
			new Thread() {
				public void run() {
					try {
						sleep(1000);
						bannerCooldown = false;
					} catch (Exception e) {
						DebugLogger.logException(e);
					}
				}
			}.start();
			final AdRecord record = new AdRecord();
			record.listener = adListener;
			record.position = adPositionId;
			record.needsInterval = false;
			record.channel = ChannelType.Null;
			record.type = AdGroup.AdType.Banner;
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					AdCacheManager.getInstance().showBanner(record);
				}
			}, 1);
		}
	}

	/**
	 * Delegates to the channel held in AdChannel.current and does nothing when none is set.
	 */
	public static void refresh() {
		if (AdChannel.current != null)
			AdChannel.current.refresh();
	}

	/**
	 * Message 1 opens a non-cancelable loading dialog and arms a 20-second timeout (message 3).
	 * Callable from any thread, since the work is posted to the main looper.
	 */
	public static void setPendingAd(ChannelType channelType, AdType adType) {
		currentChannel = channelType;
		currentAdType = adType;
		getHandler().sendEmptyMessage(1);
	}

	/**
	 * Clears only the pending ad that was set; a mismatched pair is ignored. Cancels the silent
	 * show and sends message 2 to close the dialog.
	 */
	public static void clearPendingAd(ChannelType channelType, AdType adType) {
		if (currentChannel == channelType && currentAdType == adType) {
			getHandler().removeMessages(HandlerAction_SilenceShowAd);
			getHandler().sendEmptyMessage(2);
			currentAdType = AdType.Null;
			currentChannel = ChannelType.Null;
		}
	}

	/**
	 * Posted through the handler so callers off the main thread can show toasts, using the stored
	 * activity.
	 */
	public static void showToast(String message) {
		Message msg = new Message();
		msg.what = HandlerAction_ShowToast;
		msg.obj = message;
		getHandler().sendMessage(msg);
	}

	/**
	 * Codes 1 to 3 are used as bare numbers for opening the dialog, closing it, and its 20-second
	 * timeout.
	 */
	private final static int HandlerAction_Release = 4;
	private final static int HandlerAction_ShowToast = 6;
	private final static int HandlerAction_SilenceShowAd = 5;

	/**
	 * Lazily builds one Handler on the main looper so every case below runs on the UI thread,
	 * whatever thread sent the message.
	 */
	private static Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case HandlerAction_SilenceShowAd:
						ChannelManager.get(currentChannel).showSilently(currentAdType);
						// After the silent show, message 2 closes whichever dialog is up.
						getHandler().sendEmptyMessage(2);
						break;
					case 1:
						AdStatus.loading = true;
						progressDialog = new ProgressDialog(currentActivity);
						progressDialog.setCancelable(false);
						progressDialog.setMessage(loadingMessage);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						// Timeline without clearPendingAd: dialog at 0s, closable dialog at 20s,
						// silent show and close at 30s.
						getHandler().sendEmptyMessageDelayed(3, 20000);
						break;
					case 2:
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						AdStatus.loading = false;
						// Removing queued 3 and 2 stops the timeout from reopening a dialog after
						// the ad was cleared, and collapses duplicate close messages.
						getHandler().removeMessages(3);
						getHandler().removeMessages(2);
						break;
					case 3:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Replaces the first dialog with one the user can close; pressing close
						// triggers the silent show at once instead of waiting.
						progressDialog = new ProgressDialog(currentActivity);
						progressDialog.setMessage(loadingMessage);
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, closeButtonText,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										progressDialog.dismiss();
										getHandler().sendEmptyMessage(HandlerAction_SilenceShowAd);
										progressDialog = null;
									}
								});
						// Any dismissal, including the one done by message 2, cancels queued close
						// messages and clears AdStatus.loading.
						progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								getHandler().removeMessages(2);
								AdStatus.loading = false;
							}
						});
						progressDialog.show();
						// Without user action, the silent show fires ten seconds after the
						// closable dialog appears.
						getHandler().sendEmptyMessageDelayed(HandlerAction_SilenceShowAd, 10000);
						break;
					case HandlerAction_Release:
						AdManager.release();
						break;
					case HandlerAction_ShowToast:
						Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		return handler;
	}
}
