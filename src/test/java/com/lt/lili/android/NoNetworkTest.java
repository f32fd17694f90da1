/*
 * Removes the active network before the app starts, with a config whose only group is an AppLovin
 * video. After startup, the video state counts one failure, and a show reports onPendingAd while
 * the channel cools down. Five 30 s advances of the looper bring the count to four and mark the
 * channel as failed too much. A show after that reports onPlayFailed.
 */
package com.lt.lili.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.channel.applovin.AppLovinChannel;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/** Failed loads are retried every 30 s while fewer than three failures are counted; a cooling channel is skipped. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void failingLoadsAreRetriedThenGivenUp() throws Exception {
        // Set before AppSession, so the very first load already sees no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String config = "{'status':1,'data':[{'type':'Video','slots':[{'channel':'applovin'}]}]}";
        try (AppSession app = new AppSession(Recorder.data(folder.getRoot().toPath(), config), false)) {
            app.waitSeconds(1);
            AppLovinChannel channel = AppLovinChannel.getInstance();
            assertEquals(1, channel.getAdState(AdType.Video).failCount);
            Recorder cooling = new Recorder();
            AdManager.showAd(-1, cooling);
            app.waitSeconds(1.1);
            assertEquals(Arrays.asList("onPendingAd " + AdType.Video.value), cooling.calls);

            // 150 s of looper time allows more retries than happen, so the count stopping at 4
            // shows retrying ended.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            }
            assertEquals("three retries, then no more", 4, channel.getAdState(AdType.Video).failCount);
            assertTrue(channel.isFailedTooMuch(AdType.Video));

            Recorder failed = new Recorder();
            AdManager.showAd(-1, failed);
            // One 100 ms step is enough for the failure callback to arrive.
            app.waitSeconds(0.1);
            assertEquals(Arrays.asList("onPlayFailed " + AdType.Video.value), failed.calls);
        }
    }
}
