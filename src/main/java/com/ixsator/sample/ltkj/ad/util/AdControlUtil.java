package com.ixsator.sample.ltkj.ad.util;

/**
 * Applies the server's control values to the SDK's switches.
 */
public class AdControlUtil {
    /** A fresh start: no control values, direct mode off. */
    public static void init() {
        AdSettings.controlMap.clear();
        AdSettings.controlIndex = -1;
        AdSettings.directMode = false;
    }

    /** "directMode=1" in ad_control turns direct mode on. */
    public static void apply() {
        // Any other value, or no key at all, turns direct mode off, so calling apply again gives
        // the same result.
        AdSettings.directMode = "1".equals(AdSettings.controlMap.get("directMode"));
    }
}
