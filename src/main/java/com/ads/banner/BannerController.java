/*
 * Static entry points that move banner show and hide calls onto the UI thread of the last activity
 * given to show. Both calls go to the BannerAdManager singleton, and exceptions are printed rather
 * than thrown. hide does nothing until show has been called with a non-null context.
 */
package com.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BannerController {
	private static Context hostActivity = null;

	public static void show(final Context context, final int offsetXPercent, final int offsetYPercent,
							final int width, final int height, final boolean animate) {
		// Stored even when null, so a null context also disables any later hide.
		hostActivity = context;
		if (hostActivity != null) {
			((Activity) hostActivity).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Log.e("Logger", offsetXPercent + "," + offsetYPercent + "," + width + "," + height + "," + animate);
						BannerAdManager.getInstance().show2(context, offsetXPercent, offsetYPercent, width, height, animate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static void hide() {
		if (hostActivity != null) {
			((Activity) hostActivity).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Log.e("Logger", "hidden");
						BannerAdManager.getInstance().hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
