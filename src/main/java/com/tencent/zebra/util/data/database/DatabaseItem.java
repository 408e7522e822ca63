/*
 * Pairs a sticker's key with its value, both fixed at construction; SizeManager keeps lists of
 * these per watermark sid.
 */
package com.tencent.zebra.util.data.database;

/**
 * A sticker item: a logic value and the file it shows.
 */
public class DatabaseItem {
    private final String key;
    private final String value;

    public DatabaseItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
