package com.ixsator.sample.ltkj.ad.model;

import com.ixsator.sample.ltkj.ad.channel.ChannelType;
import com.ixsator.sample.ltkj.ad.listener.AdListener;

/**
 * One show request: who asked, for which position and type, and the preferred channel.
 */
public class AdRecord {
    /**
     * The listener is told how this request ends, with type.value as the code.
     */
    public AdListener listener;
    public int position;
    public AdGroup.AdType type;
    public ChannelType channel;
    public boolean needsInterval;
}
