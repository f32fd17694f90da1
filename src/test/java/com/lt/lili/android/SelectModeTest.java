/*
 * Runs AdManager against one config with three groups: AD picks channels by weight (mode 0), Video
 * goes down the slots in order with a daily limit of one each (mode 1), and Banner alternates
 * equal priorities (mode 2). After each show it reads AdChannel.current to see which channel
 * served. It also records the callbacks and checks their total count.
 */
package com.lt.lili.android;

import static org.junit.Assert.assertEquals;

import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.channel.AdChannel;
import com.ixsator.sample.ltkj.ad.channel.ChannelType;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;
import com.ixsator.sample.ltkj.ad.util.AdSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each select mode, the daily limits, and Facebook's ads with its app installed. */
@RunWith(RobolectricTestRunner.class)
public class SelectModeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void groupsPickTheirChannelsByMode() throws Exception {
        // Position 1 maps to the AD group through coverParam. In these tests a negative position
        // reaches the Video group and loadBanner(2) reaches the Banner group; ad_control supplies
        // Facebook's placement ids.
        String config = "{'status':1,'ad_control':['a@fbPlacementId=fb-i|fbVideoId=fb-v|facebookBanner=fb-b'],"
                + "'coverParam':[{'positions':[1],'type':'AD'}],"
                + "'data':[{'type':'AD','mode':0,'slots':[{'channel':'applovin','weight':0},{'channel':'facebook','weight':2}]},"
                + "{'type':'Video','mode':1,'slots':[{'channel':'facebook','weight':1,'limit':1},{'channel':'applovin','weight':3,'limit':1}]},"
                + "{'type':'Banner','mode':2,'slots':[{'channel':'applovin','priority':5},{'channel':'facebook','priority':5}]}]}";
        try (AppSession app = new AppSession(Recorder.data(folder.getRoot().toPath(), config), true)) {
            app.waitSeconds(1);
            Recorder recorder = new Recorder();
            List<ChannelType> weighted = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                AdManager.showAd(1, recorder);
                // The 2.1-second wait lets the callbacks posted to the main looper run before
                // AdChannel.current is read.
                app.waitSeconds(2.1);
                weighted.add(AdChannel.current.getChannel());
            }
            // With weights 0 and 2, Facebook holds 2 of the 2 shares, so both shows go to it.
            assertEquals("weight 0 has no share", Arrays.asList(ChannelType.facebook, ChannelType.facebook), weighted);

            List<ChannelType> sequential = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                AdManager.showAd(-1, recorder);
                app.waitSeconds(2.1);
                sequential.add(AdChannel.current.getChannel());
            }
            // AppLovin's weight of 3 puts it ahead of Facebook's 1. Its limit of 1 is used up by
            // the first show, so the second show goes to Facebook.
            assertEquals("highest weight first, then the next once its daily limit is reached",
                    Arrays.asList(ChannelType.applovin, ChannelType.facebook), sequential);
            // Both Video slots are now at their limit of 1, so this show only reports onPendingAd.
            // It uses its own Recorder, so that callback is not part of the count of 9 below.
            Recorder pending = new Recorder();
            AdManager.showAd(-1, pending);
            app.waitSeconds(1.1);
            assertEquals(Arrays.asList("onPendingAd " + AdType.Video.value), pending.calls);
            // The key follows the pattern ad_info_time_<channel>_<type>. Dating AppLovin's Video
            // count on an old day makes the next show treat it as a new day and serve AppLovin
            // again.
            AdSettings.setString("ad_info_time_applovin_Video", "2000-01-01");
            AdManager.showAd(-1, recorder);
            app.waitSeconds(2.1);
            assertEquals("a new day resets the count", ChannelType.applovin, AdChannel.current.getChannel());

            List<ChannelType> priority = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                AdManager.loadBanner(2, recorder);
                app.waitSeconds(2.1);
                priority.add(AdChannel.current.getChannel());
            }
            // Both banner slots have priority 5, so the three loads alternate: applovin, facebook,
            // applovin.
            assertEquals("equal priorities take turns",
                    Arrays.asList(ChannelType.applovin, ChannelType.facebook, ChannelType.applovin), priority);
            app.step("closeBannerAd");
            AdManager.loadBanner(2, recorder);
            app.waitSeconds(2.1);
            // The alternation carries on after the banner is closed and loaded again, so Facebook
            // is next.
            assertEquals("Facebook's turn, its banner made again after the close", ChannelType.facebook, AdChannel.current.getChannel());
            // 2 weighted + 2 sequential + 1 after the day reset + 3 banners + 1 after the close =
            // 9 callbacks.
            assertEquals(9, recorder.calls.size());
            assertEquals("every show reported success", 9, recorder.calls.stream().filter(c -> c.startsWith("onPlaySuccess")).count());
        }
    }
}
