/*
 * Checks the loading dialog with Facebook serving interstitials at position 4 and videos, and
 * AppLovin serving the banner at position 7. The Facebook app is reported installed. After two
 * warm-up rounds, a video shown within Facebook's cooldown must close its dialog. An interstitial
 * shown then must keep its dialog open without any callback. A failing banner must not affect it;
 * after 20 s of looper time the dialog offers "close", and after 10 more the interstitial reports
 * success and the dialog is dismissed.
 */
package com.lt.lili.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * A video that Facebook drops closes its dialog. An interstitial that doesn't report back keeps
 * its dialog, whatever other ads do: after 20 s it offers close, after 10 more the ad shows silently.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stuckLoadingDialogTimesOutIntoSilentShow() throws Exception {
        String config = "{'status':1,'ad_control':['a@fbPlacementId=fb-i|fbVideoId=fb-v'],"
                + "'coverParam':[{'positions':[4],'type':'AD','weight':-1},{'positions':[7],'type':'Banner'}],"
                + "'data':[{'type':'AD','slots':[{'channel':'facebook'}]},{'type':'Video','slots':[{'channel':'facebook'}]},"
                + "{'type':'Banner','slots':[{'channel':'applovin'}]}]}";
        // true reports the Facebook app as installed.
        try (AppSession app = new AppSession(Recorder.data(folder.getRoot().toPath(), config), true)) {
            app.waitSeconds(1);
            // a first show warms up the classes, so the next ones can be timed within the cooldowns
            showBoth(app);
            app.waitSeconds(2.5);
            showBoth(app);
            // Thread.sleep passes real time without moving the looper clock, unlike waitSeconds.
            Thread.sleep(1100);
            Recorder dropped = new Recorder();
            AdManager.showAd(-1, dropped);
            // Runs what was posted and one frame, so the dialog has had its chance to open and
            // close.
            app.idle();
            assertEquals("within Facebook's 2 s video cooldown the dialog closes", false,
                    ShadowDialog.getLatestDialog().isShowing());
            Recorder stuck = new Recorder();
            AdManager.showAd(4, stuck);
            app.idle();
            assertEquals("within the interstitial's cooldown the dialog stays open", 0, stuck.calls.size());

            // With no active network, the AppLovin banner at position 7 fails at once.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            Recorder banner = new Recorder();
            AdManager.showAd(7, banner);
            app.waitSeconds(0.5);
            assertEquals(Arrays.asList("onPlayFailed " + AdType.Banner.value), banner.calls);
            app.waitSeconds(1);
            // By now about 20.5 s of looper time have passed since the interstitial was asked for:
            // 0.5 + 1 + 19 s. The next 10 s bring it to about 30.5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            app.idle();
            assertEquals(Arrays.asList("onPlaySuccess " + AdType.AD.value), stuck.calls);
            assertEquals(false, dialog.isShowing());
        }
    }

    /** An interstitial, then a video, each through to its close. */
    private static void showBoth(AppSession app) {
        // A fresh Recorder each time discards these callbacks; each idle lets the show run through
        // to its close.
        AdManager.showAd(4, new Recorder());
        app.idle();
        AdManager.showAd(-1, new Recorder());
        app.idle();
    }
}
