package com.tencent.zebra.logic.mgr;

import android.os.Environment;

import java.util.HashMap;

/**
 * Sizes and state of the watermarks shown, per watermark sid.
 */
public class SizeManager {
    public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/tencent/zebra";
    private static SizeManager instance;
    private final HashMap<String, int[]> sizes = new HashMap<String, int[]>();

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
}
