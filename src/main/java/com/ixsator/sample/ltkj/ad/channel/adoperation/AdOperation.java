package com.ixsator.sample.ltkj.ad.channel.adoperation;

import android.app.Activity;

import com.ixsator.sample.ltkj.ad.status.AdStatus;

public class AdOperation {
    private static AdOperation instance = null;

    public static AdOperation getInstance() {
        if (instance == null) {
            instance = new AdOperation();
        }
        return instance;
    }

    /** Calls back only while the activity is usable and no ad is loading. */
    public void checkCanShow(Activity activity, CanShowCallback callback) {
        // In every other case nothing is called, so the caller gets no sign that the show was
        // skipped. A null activity counts as unusable.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && !AdStatus.loading) {
            callback.onCanShow();
        }
    }
}
