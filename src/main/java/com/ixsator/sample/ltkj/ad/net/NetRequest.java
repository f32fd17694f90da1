/*
 * Runs a blocking GET of the config URL, so callers must stay off the main thread.
 */
package com.ixsator.sample.ltkj.ad.net;

import android.app.Activity;

import com.ads.config.AdUrls;
import com.ixsator.sample.ltkj.ad.util.HttpJsonClient;

/**
 * Fetches the ad config text; "" on failure.
 */
public class NetRequest {
    public NetRequest(Activity activity) {
    }

    public String execute() {
        return HttpJsonClient.get(AdUrls.getInstance().getAdConfigUrl());
    }
}
