/*
 * Fetches the house-ad config on a background thread, downloads each listed image into myImage/
 * under external storage, and publishes the ads whose images were copied as the list getAds
 * returns. Each run of loadAds replaces that list as a whole when it ends, and reset swaps in an
 * empty one. Callers learn of a non-empty result only through the handler's message 1.
 */
package com.ads.banner.loader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.ads.banner.model.AdItem;
import com.ixsator.sample.ltkj.ad.channel.adsprinkle.request.AdConfigFetcher;
import com.ixsator.sample.ltkj.ad.channel.adsprinkle.util.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the house-ad list, {"data":[{"image":url,"package":"","url":"","type":1}]}, and saves each
 * image under external storage myImage/; then, when it has ads, sends message 1 to the handler.
 */
public class AdLoader {
    private static AdLoader instance = null;
    private List<AdItem> ads = new ArrayList<AdItem>();

    public static AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public void loadAds(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built locally and assigned to ads only after the loop, so getAds keeps returning
                // the previous list until this run is finished.
                List<AdItem> list = new ArrayList<AdItem>();
                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myImage/";
                StorageUtils.createDirectory(dir);
                JSONObject json = AdConfigFetcher.getInstance(context).requestConfig(false, "");
                JSONArray array = json == null ? null : json.optJSONArray("data");
                // A null config or one without "data" gives an empty list, which still replaces
                // the previous ads but sends no message.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    String image = obj.optString("image");
                    String name = StorageUtils.getFileName(image);
                    try (InputStream in = new URL(image).openStream();
                         OutputStream out = new FileOutputStream(new File(dir, name))) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        // Added only after the whole image is copied; an item whose download or
                        // write throws is skipped, and the loop goes on with the next one.
                        list.add(new AdItem(name, obj.optString("package"), obj.optString("url"), obj.optInt("type")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ads = list;
                // An empty result, whether from missing data or from every download failing, sends
                // no message.
                if (!list.isEmpty()) {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /** The loaded ads; empty, never null, before a load and after reset. */
    public List<AdItem> getAds() {
        return ads;
    }

    public void reset() {
        ads = new ArrayList<AdItem>();
    }
}
