/*
 * Checks that the app takes its config from the server first, else from the copy saved on the last
 * fetch, else from the built-in default. The fetched config is VIP with no interstitial ads. After
 * the server stops, a reload must restore VIP from the saved copy. After the saved copy is
 * cleared, the reload must give the default, which isn't VIP but does have interstitial ads.
 */
package com.lt.lili.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.htmlsdk.Sdk4Html;
import com.ixsator.sample.ltkj.ad.cache.AdCacheManager;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config comes from the server, else the copy saved last time, else the built-in default. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configFallsBackToSavedCopyThenDefault() throws Exception {
        // Lists only a Video group, so hasAds(AD) being false tells it apart from the default,
        // which the last step shows has AD ads.
        String config = "{'status':1,'is_vip':1,'data':[{'type':'Video','slots':[{'channel':'applovin'}]}]}";
        try (AppSession app = new AppSession(Recorder.data(folder.getRoot().toPath(), config), false)) {
            app.waitSeconds(1);
            assertTrue(app.server.requests.contains("/adConfigUrl"));
            assertTrue(Sdk4Html.isVip);
            assertFalse(AdCacheManager.getInstance().hasAds(AdType.AD));

            app.server.stop();
            // Reset so that only the reload below can set VIP again.
            Sdk4Html.isVip = false;
            AdCacheManager.getInstance().loadNetData();
            assertTrue("the saved copy", Sdk4Html.isVip);
            assertFalse(AdCacheManager.getInstance().hasAds(AdType.AD));

            Sdk4Html.isVip = false;
            // commit clears the saved copy at once, before the reload that follows.
            app.activity.getSharedPreferences("net_data_file", Context.MODE_PRIVATE).edit().clear().commit();
            AdCacheManager.getInstance().loadNetData();
            assertFalse(Sdk4Html.isVip);
            assertTrue("the built-in default", AdCacheManager.getInstance().hasAds(AdType.AD));
        }
    }
}
