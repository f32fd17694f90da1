/*
 * Parses one slot of a group's JSON into its channel, weight, daily limit and priority, with
 * defaults for missing keys.
 */
package com.ixsator.sample.ltkj.ad.model;

import com.ixsator.sample.ltkj.ad.channel.ChannelType;

import org.json.JSONObject;

/**
 * One channel of a group: {"channel":"applovin","weight":1,"limit":20,"priority":0}; a missing
 * limit means no daily limit.
 */
public class AdSlot {
    private final ChannelType channel;
    private final int weight;
    private final int limit;
    public int priority;

    AdSlot(JSONObject obj) {
        // A channel name that matches no ChannelType constant makes valueOf throw
        // IllegalArgumentException.
        channel = ChannelType.valueOf(obj.optString("channel", "Null"));
        weight = obj.optInt("weight", 1);
        limit = obj.optInt("limit", Integer.MAX_VALUE);
        priority = obj.optInt("priority", 0);
    }

    public ChannelType getChannel() {
        return channel;
    }

    public int getWeight() {
        return weight;
    }

    public int getLimit() {
        return limit;
    }
}
