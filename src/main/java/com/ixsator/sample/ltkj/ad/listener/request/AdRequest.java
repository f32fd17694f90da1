package com.ixsator.sample.ltkj.ad.listener.request;

import com.ads.config.AdUrls;
import com.ixsator.sample.ltkj.ad.channel.ChannelType;
import com.ixsator.sample.ltkj.ad.model.AdGroup;
import com.ixsator.sample.ltkj.ad.util.HttpJsonClient;

/**
 * Reports the channels' named events (show, loaded, impression, click, error, reward) to the
 * stats server, off the main thread; a failed send is only logged.
 */
public class AdRequest {
    /**
     * Starts one new thread per event. The call returns before the send happens, and the reply is
     * not read.
     */
    public void send(ChannelType channel, AdGroup.AdType type, String event, String name) {
        final String url = AdUrls.getInstance().getAdSwitchStatUrl() + "?channel=" + channel.GetName()
                + "&type=" + type.name() + "&event=" + event + "&name=" + name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpJsonClient.get(url);
            }
        }).start();
    }
}
