/*
 * Starts the app with a VIP config whose ad_control entry carries directMode and bannerPos, and
 * checks both reach AdConfig and AdSettings. It then asks for an interstitial at position 1 and a
 * banner at position 2, expecting no callback and no "event=show" request while VIP. Finally it
 * shows a video at position -1, expecting a single onAdEnd in direct mode.
 */
package com.lt.lili.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;
import com.ixsator.sample.ltkj.ad.util.AdConfig;
import com.ixsator.sample.ltkj.ad.util.AdSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** ad_control reaches the SDK's settings; is_vip stops interstitials and banners. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void serverControlsReachTheSdk() throws Exception {
        String config = "{'status':1,'is_vip':1,'ad_control':['a@directMode=1|bannerPos=2'],"
                + "'coverParam':[{'positions':[1],'type':'AD'},{'positions':[2],'type':'Banner'}],"
                + "'data':[{'type':'AD','slots':[{'channel':'applovin'}]},{'type':'Video','slots':[{'channel':'applovin'}]},"
                + "{'type':'Banner','slots':[{'channel':'applovin'}]}]}";
        try (AppSession app = new AppSession(Recorder.data(folder.getRoot().toPath(), config), false)) {
            app.waitSeconds(1);
            // "9" is returned only for a missing key, so "2" shows the value came from ad_control.
            assertEquals("2", AdConfig.getString("bannerPos", "9"));
            assertTrue(AdSettings.directMode);

            Recorder recorder = new Recorder();
            AdManager.showAd(1, recorder);
            // Sent as exec("showBanner", "[\"2\"]"); "OK OK" is the OK status followed by its
            // message.
            assertEquals("OK OK", app.step("showBanner \"2\""));
            // 1.1 s runs as 11 steps of 100 ms before checking that nothing was shown.
            app.waitSeconds(1.1);
            assertEquals("VIP: no interstitial", 0, recorder.calls.size());
            assertTrue("VIP: no banner", app.server.requests.stream().noneMatch(r -> r.contains("event=show")));

            AdManager.showAd(-1, recorder);
            app.waitSeconds(1.1);
            // The same recorder is reused, so this exact one-entry list also confirms the VIP
            // calls left no callback.
            assertEquals("direct mode: ends at once", Arrays.asList("onAdEnd " + AdType.Video.value), recorder.calls);
            assertTrue(app.server.requests.stream().noneMatch(r -> r.contains("event=show")));
        }
    }
}
