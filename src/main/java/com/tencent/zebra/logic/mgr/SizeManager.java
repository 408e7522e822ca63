package com.tencent.zebra.logic.mgr;

import android.os.Environment;

import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;

import java.util.HashMap;

/**
 * Sizes and state of the watermarks shown, per watermark sid.
 */
public class SizeManager {
    public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/tencent/zebra";
    private static SizeManager instance;
    private final HashMap<String, int[]> sizes = new HashMap<String, int[]>();
    private FaceInfoItem faceInfo;
    private WeatherInfoItem weatherInfo;

    public static synchronized SizeManager getInstance() {
        if (instance == null) {
            instance = new SizeManager();
        }
        return instance;
    }

    /** The watermark's width and height for a sid; {0, 0} until it is set. */
    public int[] getSize(String sid) {
        int[] size = sizes.get(sid);
        return size != null ? size : new int[] {0, 0};
    }

    public void setSize(String sid, int width, int height) {
        sizes.put(sid, new int[] {width, height});
    }

    /** What face detection found on the current photo, null when nothing is known. */
    public FaceInfoItem getFaceInfo() {
        return faceInfo;
    }

    public void setFaceInfo(FaceInfoItem faceInfo) {
        this.faceInfo = faceInfo;
    }

    /** The current weather, null when nothing is known. */
    public WeatherInfoItem getWeatherInfo() {
        return weatherInfo;
    }

    public void setWeatherInfo(WeatherInfoItem weatherInfo) {
        this.weatherInfo = weatherInfo;
    }
}
