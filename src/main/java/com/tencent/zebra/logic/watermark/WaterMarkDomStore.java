/*
 * Maps a watermark sid to its dom data; putting an existing sid replaces the old entry, and
 * findDomData gives null for a sid never put.
 */
package com.tencent.zebra.logic.watermark;

import com.tencent.watermark.data.WaterMarkDomData;

import java.util.HashMap;

/**
 * The loaded watermarks' dom data, by sid.
 */
public class WaterMarkDomStore {
    private final HashMap<String, WaterMarkDomData> domData = new HashMap<String, WaterMarkDomData>();

    public WaterMarkDomData findDomData(String sid) {
        return domData.get(sid);
    }

    public void putDomData(String sid, WaterMarkDomData data) {
        domData.put(sid, data);
    }
}
