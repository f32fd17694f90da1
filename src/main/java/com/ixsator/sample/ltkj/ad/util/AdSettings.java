package com.ixsator.sample.ltkj.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsator.sample.ltkj.ad.AdManager;

import java.util.HashMap;

/**
 * The SDK's switches, the server's control values, and counters kept in the app's preferences.
 */
public class AdSettings {
    /** When set, a show request ends at once with onAdEnd and plays nothing. */
    public static boolean directMode = false;
    /**
     * AdControlUtil.init sets this back to -1.
     */
    public static int controlIndex = -1;
    /** Control values from the config's "ad_control". */
    public static HashMap<String, String> controlMap = new HashMap<>();

    /**
     * Goes through AdManager's activity, so it works only once that activity is set.
     */
    private static SharedPreferences getPreferences() {
        return AdManager.getActivity().getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // commit writes synchronously, so a counter is saved before this returns.
        getPreferences().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        // Synchronous, like setString.
        getPreferences().edit().putInt(key, value).commit();
    }
}
