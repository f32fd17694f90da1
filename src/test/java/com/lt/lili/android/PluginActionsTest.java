/*
 * Sends each AdvertPlugin action through Cordova's PluginManager with the sample data, as the page
 * would. initJava fetches the config, and showVideo reports success back through a javascript:
 * URL. showFullAd and showAdvert raise position counts in AdCacheManager, while a bad showAdvert
 * index gives INVALID_ACTION and a non-number gives ERROR. showBanner places an AppLovin banner at
 * bottom center, closeBannerAd detaches it, and toast shows a Toast.
 */
package com.lt.lili.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.ixsator.sample.ltkj.ad.cache.AdCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

/** Each action the page sends, through Cordova's PluginManager, with the sample config. */
@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest {
    @Test
    public void pageActionsDriveTheAdSdk() throws Exception {
        try (AppSession app = new AppSession(Paths.get("stubs/sample"), false)) {
            // With no arguments the step sends the JSON array [].
            assertEquals("OK OK", app.step("initJava"));
            app.waitSeconds(1);
            assertTrue(app.server.requests.contains("/adConfigUrl"));

            assertEquals("OK OK", app.step("showVideo \"-1\""));
            app.waitSeconds(1.1);
            // getLastLoadedUrl works because RecordingWebView passes each load on to
            // ShadowWebView.
            assertEquals("javascript:AdvertPlugin.onVideoSuccess()", shadowOf(app.webView).getLastLoadedUrl());

            assertEquals("OK OK", app.step("showFullAd \"10\""));
            app.waitSeconds(1.1);
            assertEquals(1, AdCacheManager.getInstance().getPositionCount(10));
            assertEquals("OK OK", app.step("showAdvert \"2\""));
            app.waitSeconds(1.1);
            assertEquals("the third entry, full ad point 12", 1, AdCacheManager.getInstance().getPositionCount(12));
            // Only the status is checked, as the message after it isn't fixed here.
            assertTrue(app.step("showAdvert \"9\"").startsWith("INVALID_ACTION"));
            assertTrue(app.step("showAdvert \"x\"").startsWith("ERROR"));

            assertEquals("OK OK", app.step("showBanner \"30\""));
            app.waitSeconds(0.5);
            // find returns null when no AppLovin view exists, which makes the next line throw.
            View banner = find(app.activity.findViewById(android.R.id.content));
            assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());
            assertEquals("bannerPos 8", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
            assertEquals("OK OK", app.step("closeBannerAd"));
            // A null parent shows closeBannerAd detaches the view rather than hiding it.
            assertEquals(null, banner.getParent());

            assertEquals("OK OK", app.step("toast \"hello\""));
            assertEquals("hello", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Depth first in child order, returning the first AppLovinAdView found, or null.
     */
    private static View find(View view) {
        if (view instanceof AppLovinAdView) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
