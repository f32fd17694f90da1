package com.ixsator.sample.ltkj.ad.channel;

/**
 * Constant names are the config's "channel" strings, read with valueOf, so case matters.
 */
public enum ChannelType {
    Null, applovin, facebook, unity;

    /** The constant's name, the key of the daily counts. */
    public String GetName() {
        return name();
    }
}
