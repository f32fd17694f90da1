package com.ixsator.sample.ltkj.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One entry of the config's "data": the slots (channels) that serve one ad type, how one of them
 * is chosen, and the positions the server closes for this type.
 */
public class AdGroup {
    /**
     * Constant names must match the config's "type" strings exactly.
     */
    public enum AdType {
        AD(0), Video(1), Banner(2), Null(-1);

        /** The code that AdListener callbacks receive. */
        public final int value;

        AdType(int value) {
            this.value = value;
        }
    }

    /** 概率: weighted random, 顺序: first highest weight, 优先级: highest priority, taking turns. */
    public enum SelectMode {
        概率, 顺序, 优先级
    }

    private AdType type = AdType.Null;
    private SelectMode selectMode = SelectMode.概率;
    private ArrayList<AdSlot> slots = new ArrayList<>();
    private JSONArray closed = new JSONArray();

    /**
     * Reads {"type":"Video","mode":0,"closed":[3],"slots":[{"channel":"applovin",...}]}; mode is
     * the SelectMode index.
     */
    public void parse(JSONObject obj) {
        // A missing type gives Null; an unknown one throws IllegalArgumentException.
        type = AdType.valueOf(obj.optString("type", "Null"));
        // mode outside 0..2 throws ArrayIndexOutOfBoundsException. Reordering SelectMode changes
        // what each config number selects.
        selectMode = SelectMode.values()[obj.optInt("mode", 0)];
        // Keeps the current list when the entry has no "closed".
        closed = obj.optJSONArray("closed") != null ? obj.optJSONArray("closed") : closed;
        JSONArray array = obj.optJSONArray("slots");
        // Appends to the existing slots, so parsing twice into one group duplicates them.
        for (int i = 0; array != null && i < array.length(); i++) {
            slots.add(new AdSlot(array.optJSONObject(i)));
        }
    }

    public AdType getType() {
        return type;
    }

    public SelectMode getSelectMode() {
        return selectMode;
    }

    public ArrayList<AdSlot> getSlots() {
        return slots;
    }

    /** A position is allowed unless the entry closes it. */
    public boolean isAllowed(int position) {
        for (int i = 0; i < closed.length(); i++) {
            // A non-numeric entry reads as 0, so it closes position 0.
            if (closed.optInt(i) == position) return false;
        }
        return true;
    }
}
