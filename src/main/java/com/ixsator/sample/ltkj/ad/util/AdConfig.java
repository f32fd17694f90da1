package com.ixsator.sample.ltkj.ad.util;

/**
 * The server's control values (ad_control), such as placement ids and bannerPos.
 */
public class AdConfig {
    /**
     * An empty value is returned as it is; only a missing key gets defValue.
     */
    public static String getString(String key, String defValue) {
        String value = AdSettings.controlMap.get(key);
        return value != null ? value : defValue;
    }
}
