package com.ixsator.sample.ltkj.ad.channel;

import com.ixsator.sample.ltkj.ad.cache.AdCacheManager;
import com.ixsator.sample.ltkj.ad.channel.applovin.AppLovinChannel;
import com.ixsator.sample.ltkj.ad.channel.facebook.FacebookChannel;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;

/**
 * The channel of each ChannelType; the real ones are created on first use, once AdManager holds
 * the activity.
 */
public class ChannelManager {
    /** For Null and unity (no unity channel exists): supports nothing. */
    private static final AdChannel NONE = new AdChannel() {
        @Override
        public ChannelType getChannel() {
            return ChannelType.Null;
        }

        @Override
        public boolean isSupported(AdType type) {
            return false;
        }

        @Override
        public boolean canShow(AdType type) {
            return false;
        }
    };

    /**
     * Null, unity and any other constant get NONE. Its supports() is always false, so no request
     * picks it.
     */
    public static AdChannel get(ChannelType type) {
        switch (type) {
            case applovin:
                return AppLovinChannel.getInstance();
            case facebook:
                return FacebookChannel.getInstance();
            default:
                return NONE;
        }
    }

    /** Loads, on each channel, every type it supports that the config has a group for. */
    public static void init() {
        // The config must already be cached, because hasAds decides for each type. A channel is
        // only asked to load types it supports.
        AdCacheManager cache = AdCacheManager.getInstance();
        for (ChannelType type : ChannelType.values()) {
            AdChannel channel = get(type);
            if (channel.isSupported(AdType.AD) && cache.hasAds(AdType.AD)) channel.loadInterstitial();
            if (channel.isSupported(AdType.Video) && cache.hasAds(AdType.Video)) channel.loadVideo();
            if (channel.isSupported(AdType.Banner) && cache.hasAds(AdType.Banner)) channel.loadBanner();
        }
    }
}
