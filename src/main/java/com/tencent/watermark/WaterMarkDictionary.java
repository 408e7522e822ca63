/*
 * Process-wide store of watermark strings in three maps: list and string entries keyed by label
 * and key joined with "$", and logic values keyed directly. Only the logic map is guarded, by
 * locking on the map itself. getInstance creates the single instance lazily, and release empties
 * and drops all three maps and the instance, so the next getInstance builds a fresh one.
 */
package com.tencent.watermark;

import android.text.TextUtils;

import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class WaterMarkDictionary {
    private static volatile WaterMarkDictionary instance = null;
    private HashMap<String, String> logicData;
    private HashMap<String, ArrayList<String>> listEntries;
    private HashMap<String, String> stringEntries;

    private WaterMarkDictionary() {
        logicData = new HashMap<String, String>();
        listEntries = new HashMap<String, ArrayList<String>>();
        stringEntries = new HashMap<String, String>();
    }

    public ArrayList<String> getListData(String sLabel, String sKey) {
        ArrayList<String> list = null;
        if (TextUtils.isEmpty(sLabel) || TextUtils.isEmpty(sKey)) {
            list = null;
        } else {
            // Either part empty gives null; label "city" and key "name" become the key
            // "city$name".
            list = listEntries.get(sLabel + "$" + sKey);
        }
        return list;
    }

    public void putListData(String sLabel, String sKey, ArrayList<String> data) {
        if (TextUtils.isEmpty(sLabel) || TextUtils.isEmpty(sKey)) {
            return;
        } else {
            // An empty label or key is ignored without error.
            listEntries.put(sLabel + "$" + sKey, data);
        }
    }

    public String getStringData(String sLabel, String sKey) {
        if (TextUtils.isEmpty(sLabel) || TextUtils.isEmpty(sKey)) {
            return null;
        } else {
            return stringEntries.get(sLabel + "$" + sKey);
        }
    }

    public void putStringData(String sLabel, String sKey, String value) {
        if (TextUtils.isEmpty(sLabel) || TextUtils.isEmpty(sKey)) {
            return;
        } else {
            stringEntries.put(sLabel + "$" + sKey, value);
        }
    }

    public static WaterMarkDictionary getInstance() {
        if (instance == null) {
            synchronized (WaterMarkDictionary.class) {
                if (instance == null) {
                    synchronized (WaterMarkDictionary.class) {
                        instance = new WaterMarkDictionary();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * After release this object's maps are null, so calls on an old reference throw
     * NullPointerException; a new instance comes from getInstance.
     */
    public void release() {
        logicData.clear();
        listEntries.clear();
        stringEntries.clear();

        listEntries = null;
        stringEntries = null;
        logicData = null;

        instance = null;
    }

    public void putLogicData(String key, String value) {
        synchronized (logicData) {
            Logger.debug("WaterMarkDictionary", "updateLogicData, key = " + key + "| value = " + value);
            logicData.put(key, value);
        }
    }

    public String getLogicData(String key) {
        synchronized (logicData) {
            Logger.debug("WaterMarkDictionary", "getSingleLogicData, key = " + key + "| value = " + logicData.get(key));
            return logicData.get(key);
        }
    }

    /**
     * Same lookup as getLogicData without logging, returned as Object.
     */
    public Object getLogicObject(String key) {
        synchronized (logicData) {
            return logicData.get(key);
        }
    }

    public void loadDefaults() {
        synchronized (logicData) {
            logicData.put("foodComment", "5");
            logicData.put("bigCalendar_redHeart", "2");
            // foodMoodStringLength is stored only when a custom string exists, as its character
            // count in text form.
            String customWords = GlobalConfig.getCostomizeWatermarkWords("foodMoodString");
            if (customWords != null) {
                logicData.put("foodMoodStringLength", String.valueOf(customWords.length()));
            }
        }
    }
}
