/*
 * A lazily created singleton with two maps keyed by sid and one current id; all of it lives only
 * in memory for the life of the process. A second set for the same sid replaces the first, and an
 * unset sid reads as null.
 */
package com.tencent.watermark;

import java.util.HashMap;

/**
 * Per-watermark values kept for the session: the watermark in use, each sid's stored effect value
 * and the most faces a sid shows.
 */
public class CountStore {
    private static CountStore instance;
    private final HashMap<String, String> storedValues = new HashMap<String, String>();
    private final HashMap<String, Integer> maxFaceCounts = new HashMap<String, Integer>();
    /**
     * Null until setCurrentWatermarkId runs.
     */
    private String currentWatermarkId;

    public static synchronized CountStore getInstance() {
        if (instance == null) {
            instance = new CountStore();
        }
        return instance;
    }

    public String getStoredValue(String sid) {
        return storedValues.get(sid);
    }

    /**
     * A null value is stored as it is, so a later get can't tell it apart from an unset sid.
     */
    public void setStoredValue(String sid, String value) {
        storedValues.put(sid, value);
    }

    /** The most faces the sid shows, or null when it sets no limit. */
    public Integer getMaxFaceCount(String sid) {
        return maxFaceCounts.get(sid);
    }

    public void setMaxFaceCount(String sid, Integer count) {
        maxFaceCounts.put(sid, count);
    }

    public String getCurrentWatermarkId() {
        return currentWatermarkId;
    }

    public void setCurrentWatermarkId(String sid) {
        currentWatermarkId = sid;
    }
}
