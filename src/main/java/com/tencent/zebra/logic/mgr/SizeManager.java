/*
 * Keeps one shared instance holding per-sid watermark state that other code sets and later reads
 * back: each watermark's width and height, its face templates and its sticker items. It also holds
 * the latest face-detection result, weather and detected faces. getInstance creates the instance
 * on its first call and returns that same one afterwards, so every caller shares these maps and
 * fields. Nothing is computed here: each getter returns what the matching setter stored last.
 * getSize and getItems hand back an empty default instead of null.
 */
package com.tencent.zebra.logic.mgr;

import android.os.Environment;

import com.tencent.zebra.util.data.database.DatabaseItem;
import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.FaceTemplate;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sizes and state of the watermarks shown, per watermark sid.
 */
public class SizeManager {
    /**
     * Fixed when the class loads, from the storage directory's path plus the folder, so a later
     * change of storage does not move it; AvatarDirectories builds its folders on it.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/tencent/zebra";
    private static SizeManager instance;
    private final HashMap<String, int[]> sizes = new HashMap<String, int[]>();
    private FaceInfoItem faceInfo;
    private WeatherInfoItem weatherInfo;
    private final HashMap<String, ArrayList<FaceTemplate>> faceTemplates = new HashMap<String, ArrayList<FaceTemplate>>();
    private final HashMap<String, ArrayList<DatabaseItem>> items = new HashMap<String, ArrayList<DatabaseItem>>();
    private QQFaceNode[] faceNodes;
    /** Which face template each face uses, by face index. */
    public int[] templateOrder;
    /** The face width the templates' regions are drawn for. */
    public float templateFaceWidth = 1;

    public static synchronized SizeManager getInstance() {
        if (instance == null) {
            instance = new SizeManager();
        }
        return instance;
    }

    /** The watermark's width and height for a sid; {0, 0} until it is set. */
    public int[] getSize(String sid) {
        int[] size = sizes.get(sid);
        // A missing sid gets a fresh {0, 0} on each call; it is not stored, so writing into it has
        // no effect on the next call.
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

    /** The faces last detected, or null. */
    public QQFaceNode[] getFaceNodes() {
        return faceNodes;
    }

    public void setFaceNodes(QQFaceNode[] faces) {
        faceNodes = faces;
    }

    /** The sid's face templates, or null. */
    public ArrayList<FaceTemplate> getFaceTemplates(String sid) {
        return faceTemplates.get(sid);
    }

    public void setFaceTemplates(String sid, ArrayList<FaceTemplate> templates) {
        faceTemplates.put(sid, templates);
    }

    /** The key name of the face element at index for the template's image param. */
    public String getKeyName(String paramName, int index) {
        // Plain concatenation: paramName "img" with index 2 gives "img2", and with index 12 gives
        // "img12".
        return paramName + index;
    }

    /** The sid's sticker items; empty when it has none. */
    public ArrayList<DatabaseItem> getItems(String sid) {
        ArrayList<DatabaseItem> list = items.get(sid);
        // As with getSize, the empty default is not put in the map, so items added to it are lost
        // unless setItems stores the list.
        return list != null ? list : new ArrayList<DatabaseItem>();
    }

    public void setItems(String sid, ArrayList<DatabaseItem> list) {
        items.put(sid, list);
    }
}
