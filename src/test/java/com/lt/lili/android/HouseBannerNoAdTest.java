/*
 * Checks the house banner's first show when its only listed ad is for an app already installed. A
 * data folder holds one image and an adIssueUrl file listing a single ad for com.example.puzzle.
 * That package is installed before the app starts. Showing the banner must fetch the image but add
 * no child view and send no statisticsUrl request.
 */
package com.lt.lili.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The house banner's first show while every listed ad's app is installed: an empty banner, nothing counted. */
@RunWith(RobolectricTestRunner.class)
public class HouseBannerNoAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firstShowWithEveryAppInstalledShowsNothing() throws Exception {
        Path data = folder.getRoot().toPath();
        // A relative path, so the tests must run with stubs/sample under the working directory.
        Files.copy(Paths.get("stubs/sample/store_ad.png"), data.resolve("store_ad.png"));
        // Named after the AdUrls field, since AppSession routes each field to "/" plus its name.
        Files.write(data.resolve("adIssueUrl"), ("{\"data\":[{\"image\":\"{server}/store_ad.png\","
                + "\"package\":\"com.example.puzzle\",\"url\":\"\",\"type\":0}]}").getBytes(StandardCharsets.UTF_8));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        // Installed before AppSession is built, so the app sees it from its first look.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        try (AppSession app = new AppSession(data, false)) {
            // Position 50,50 (the same numbers HouseBannerTest reads as percentages), size 600 by
            // 150, animated.
            app.step("BannerController.show 50 50 600 150 true");
            app.waitSeconds(1);
            assertTrue(app.server.requests.contains("/store_ad.png"));
            ViewGroup banner = Recorder.houseBanner(app.activity);
            // No child at all: the banner added no view for the skipped ad.
            assertEquals(0, banner.getChildCount());
            assertFalse(app.server.requests.stream().anyMatch(r -> r.startsWith("/statisticsUrl")));
        }
    }
}
