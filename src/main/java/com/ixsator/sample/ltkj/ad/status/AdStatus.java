package com.ixsator.sample.ltkj.ad.status;

/**
 * While loading is true, AdOperation.checkCanShow refuses every show.
 */
public class AdStatus {
    /** True while the loading dialog waits for an ad. */
    public static boolean loading = false;
}
