/*
 * Collects the ad callbacks the SDK wrapper fires as "name type" strings, so a test can compare a
 * whole run with one list. It also writes the files a test session serves: the ad config and an
 * empty stats answer. A helper finds the house banner placed over an activity's page.
 */
package com.lt.lili.android;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixsator.sample.ltkj.ad.listener.AdListener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Keeps each AdListener callback as "name type". */
class Recorder implements AdListener {
    /**
     * Entries are appended in arrival order, and the tests compare the whole list, so both the
     * order and the count of callbacks matter.
     */
    final List<String> calls = new ArrayList<>();

    /** A stub-server folder that serves this ad config and takes the SDK's stats. */
    static Path data(Path folder, String config) throws Exception {
        // The tests write their JSON with single quotes so it fits in Java strings, and every one
        // is swapped for a double quote; for example, {'status':1} is written as {"status":1}. An
        // apostrophe inside a value is swapped too.
        Files.write(folder.resolve("adConfigUrl"), config.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // An empty JSON object is the answer served for the stats address.
        Files.write(folder.resolve("adSwitchStatUrl"), "{}".getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    /** The house banner's container over the page, or null. */
    static ViewGroup houseBanner(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup banner = null;
        // If the content view holds several RelativeLayout children, the last one wins; with none,
        // the result stays null.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RelativeLayout) banner = (ViewGroup) content.getChildAt(i);
        }
        return banner;
    }

    public void onNotShown(int adType) {
        calls.add("onNotShown " + adType);
    }

    public void onLimitReached(int adType) {
        calls.add("onLimitReached " + adType);
    }

    public void onNoAd(int adType) {
        calls.add("onNoAd " + adType);
    }

    public void onPlayFailed(int adType) {
        calls.add("onPlayFailed " + adType);
    }

    public void onPlaySuccess(int adType) {
        calls.add("onPlaySuccess " + adType);
    }

    public void onAdEnd(int adType) {
        calls.add("onAdEnd " + adType);
    }

    public void onPendingAd(int adType) {
        calls.add("onPendingAd " + adType);
    }
}
