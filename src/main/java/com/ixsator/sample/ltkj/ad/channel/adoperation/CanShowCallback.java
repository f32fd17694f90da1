/*
 * Invoked by AdOperation.checkCanShow when the activity is usable and no ad is loading.
 */
package com.ixsator.sample.ltkj.ad.channel.adoperation;

public interface CanShowCallback {
    void onCanShow();
}
