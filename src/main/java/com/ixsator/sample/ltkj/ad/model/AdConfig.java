package com.ixsator.sample.ltkj.ad.model;

import com.ixsator.sample.ltkj.ad.channel.ChannelType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server says about one ad position (one "coverParam" entry may list several):
 * {"positions":[10,11],"type":"AD","channel":"applovin","weight":1,"probability":1000,"maxShowCount":0}.
 */
public class AdConfig {
    public int position;
    public AdGroup.AdType adType;
    public ChannelType channel;
    public int weight;
    /** Chance of showing an interstitial, per thousand. */
    public int probability;
    /** Shows a day at this position; 0 or less means no limit. */
    public int maxShowCount;

    /**
     * Builds one AdConfig per entry of positions, each with the entry's other fields. A missing or
     * empty positions gives an empty list. An unknown type or channel string makes valueOf throw
     * IllegalArgumentException.
     */
    public static List<AdConfig> parseList(JSONObject obj) {
        List<AdConfig> list = new ArrayList<>();
        JSONArray positions = obj.optJSONArray("positions");
        for (int i = 0; positions != null && i < positions.length(); i++) {
            AdConfig config = new AdConfig();
            config.position = positions.optInt(i);
            config.adType = AdGroup.AdType.valueOf(obj.optString("type", "AD"));
            config.channel = ChannelType.valueOf(obj.optString("channel", "Null"));
            // Missing weight is 0 here, while AdSlot defaults to 1.
            config.weight = obj.optInt("weight", 0);
            // Missing probability is 1000 per thousand, so the interstitial always shows.
            config.probability = obj.optInt("probability", 1000);
            config.maxShowCount = obj.optInt("maxShowCount", 0);
            list.add(config);
        }
        return list;
    }
}
