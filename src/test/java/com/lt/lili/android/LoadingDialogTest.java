package com.lt.lili.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** A video that doesn't report back: after 20 s the dialog offers close, after 10 more the ad shows silently. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stuckLoadingDialogTimesOutIntoSilentShow() throws Exception {
        String config = "{'status':1,'ad_control':['a@fbVideoId=fb-v'],"
                + "'data':[{'type':'Video','slots':[{'channel':'facebook'}]}]}";
        try (AppSession app = new AppSession(Recorder.data(folder.getRoot().toPath(), config), true)) {
            app.waitSeconds(1);
            // a first show warms up the classes, so the next two can be timed within the cooldown
            AdManager.showAd(-1, new Recorder());
            app.waitSeconds(2.5);
            AdManager.showAd(-1, new Recorder());
            app.idle();
            Thread.sleep(1100);
            Recorder stuck = new Recorder();
            AdManager.showAd(-1, stuck);
            app.idle();
            assertEquals("within Facebook's 2 s video cooldown the dialog stays open", 0, stuck.calls.size());

            app.waitSeconds(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            app.idle();
            assertEquals(Arrays.asList("onPlaySuccess " + AdType.Video.value), stuck.calls);
            assertEquals(false, dialog.isShowing());
        }
    }
}
