/*
 * Checks, for a single config, what each showAd position leads to: not shown, shown, over its
 * limit, no ad, or turned away by the spacing rule, by reading the callbacks each call records.
 * The AppSession flag is false, and under it the test expects Facebook's interstitial to be served
 * by AppLovin instead.
 */
package com.lt.lili.android;

import static org.junit.Assert.assertEquals;

import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.channel.AdChannel;
import com.ixsator.sample.ltkj.ad.channel.applovin.AppLovinChannel;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * coverParam decides per position, a group may close one, ad_cd spaces interval-bound
 * interstitials; a channel that can't serve a type leaves it to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void coverParamDecidesEachPosition() throws Exception {
        // Position 2 has probability 0, position 3 allows one show, and position 8 has weight -1.
        // The AD group spaces shows with ad_cd 60, and the Video group lists position 6 under
        // closed. No Banner group exists.
        String config = "{'status':1,'ad_control':['a@fbPlacementId=fb-i'],"
                + "'coverParam':[{'positions':[1],'type':'AD'},{'positions':[2],'type':'AD','probability':0},"
                + "{'positions':[3],'type':'Video','maxShowCount':1},{'positions':[6],'type':'Video'},"
                + "{'positions':[8],'type':'AD','weight':-1}],"
                + "'data':[{'type':'AD','mode':1,'ad_cd':60,'slots':[{'channel':'facebook','weight':5},{'channel':'applovin'}]},"
                + "{'type':'Video','closed':[6],'slots':[{'channel':'applovin'}]}]}";
        try (AppSession app = new AppSession(Recorder.data(folder.getRoot().toPath(), config), false)) {
            app.waitSeconds(1);
            // Position 5 has no coverParam entry, so it is only reported as not shown.
            Recorder none = show(app, 5);
            Recorder negative = show(app, -1);
            Recorder never = show(app, 2);
            Recorder first = show(app, 3);
            // The second show at position 3 exceeds maxShowCount 1 and gets onLimitReached instead
            // of a show.
            Recorder limited = show(app, 3);
            Recorder closed = show(app, 6);
            Recorder noBanner = new Recorder();
            // With no Banner group in data, position 7 gets onNoAd for Banner.
            AdManager.loadBanner(7, noBanner);
            app.waitSeconds(0.1);
            assertEquals(Arrays.asList("onNotShown " + AdType.AD.value), none.calls);
            assertEquals(Arrays.asList("onPlaySuccess " + AdType.Video.value), negative.calls);
            assertEquals(Arrays.asList("onNotShown " + AdType.AD.value), never.calls);
            assertEquals(Arrays.asList("onPlaySuccess " + AdType.Video.value), first.calls);
            assertEquals(Arrays.asList("onLimitReached " + AdType.Video.value), limited.calls);
            assertEquals("the group closes position 6", Arrays.asList("onNoAd " + AdType.Video.value), closed.calls);
            assertEquals(Arrays.asList("onNoAd " + AdType.Banner.value), noBanner.calls);

            // Facebook's weight of 5 would rank it first, but the AD show is served by AppLovin.
            Recorder interstitial = show(app, 1);
            assertEquals("no Facebook app: its interstitial is left to AppLovin",
                    Arrays.asList("onPlaySuccess " + AdType.AD.value), interstitial.calls);
            assertEquals(AppLovinChannel.getInstance(), AdChannel.current);

            Recorder spaced = show(app, 8);
            // The earlier show at position 1 did not stop this first show at position 8. The
            // second one, however, comes within the 60-second ad_cd and is not shown.
            Recorder tooSoon = show(app, 8);
            assertEquals(Arrays.asList("onPlaySuccess " + AdType.AD.value), spaced.calls);
            assertEquals("within ad_cd of the last", Arrays.asList("onNotShown " + AdType.AD.value), tooSoon.calls);
        }
    }

    /**
     * Each call gets a fresh Recorder, so its list holds only that show's callbacks once the
     * 1.1-second wait has let them run.
     */
    private static Recorder show(AppSession app, int position) throws Exception {
        Recorder recorder = new Recorder();
        AdManager.showAd(position, recorder);
        app.waitSeconds(1.1);
        return recorder;
    }
}
