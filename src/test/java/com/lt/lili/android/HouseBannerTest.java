/*
 * Tests the house banner with the sample data on a 1080 by 1920 screen. It is shown at 50,50 with
 * size 600 by 150, and the test checks its margins, its pulse animation and its image. A click
 * must open the Play Store page for com.example.puzzle and record two statistics requests. After
 * hiding, the package is installed and the banner shown again; its click must open the next ad's
 * web URL.
 */
package com.lt.lili.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

/** The house banner: placed, counted, clicked, hidden, and shown again, skipping installed apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class HouseBannerTest {
    @Test
    public void bannerShowsCountsOpensAndHides() throws Exception {
        try (AppSession app = new AppSession(Paths.get("stubs/sample"), false)) {
            app.step("BannerController.show 50 50 600 150 true");
            app.waitSeconds(1);
            ViewGroup banner = Recorder.houseBanner(app.activity);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
            // The numbers place the banner within the space left free: 50% of 480 is 240, and 50%
            // of 1770 is 885.
            assertEquals("50% of 1080-600", 240, params.leftMargin);
            assertEquals("50% of 1920-150", 885, params.topMargin);
            assertEquals("pulsing", Animation.INFINITE,
                    ((AnimationSet) banner.getAnimation()).getAnimations().get(0).getRepeatCount());
            // The image is taken to be the banner's last child.
            ImageView image = (ImageView) banner.getChildAt(banner.getChildCount() - 1);
            assertTrue(image.getDrawable() != null);

            // "click" presses the topmost visible view that has a click listener, which here must
            // be the banner image.
            app.step("click");
            // Removes the intent from Robolectric's queue, so each click's intent is read once.
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.example.puzzle", store.getDataString());
            assertEquals("com.android.vending", store.getPackage());
            // Gives the background statistics requests time to reach the server; the two differ
            // only in their action value.
            app.waitSeconds(0.5);
            assertTrue(app.server.requests.contains("/statisticsUrl?type=1&action=0&target=com.example.puzzle"));
            assertTrue(app.server.requests.contains("/statisticsUrl?type=1&action=1&target=com.example.puzzle"));

            app.step("BannerController.hide");
            // The image held from before is checked: hiding leaves it in the banner, set to GONE.
            assertEquals(View.GONE, image.getVisibility());

            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.puzzle";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
            app.step("BannerController.show 0 100 600 150 false");
            // Reads the last child again, since the new show may have replaced the view.
            ImageView again = (ImageView) banner.getChildAt(banner.getChildCount() - 1);
            assertEquals(View.VISIBLE, again.getVisibility());
            assertTrue(again.getDrawable() != null);
            app.step("click");
            Intent url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("the installed app's ad is skipped", "https://www.example.com/game", url.getDataString());
        }
    }
}
