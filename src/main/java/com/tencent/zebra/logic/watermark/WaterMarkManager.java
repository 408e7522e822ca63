/*
 * Gives shared access to one WaterMarkDomStore: the single lazily made manager creates the store
 * with itself, so every getDomStore caller sees the same map.
 */
package com.tencent.zebra.logic.watermark;

/**
 * Holds the loaded watermarks.
 */
public class WaterMarkManager {
    private static WaterMarkManager instance;
    private final WaterMarkDomStore domStore = new WaterMarkDomStore();

    public static synchronized WaterMarkManager getInstance() {
        if (instance == null) {
            instance = new WaterMarkManager();
        }
        return instance;
    }

    public WaterMarkDomStore getDomStore() {
        return domStore;
    }
}
