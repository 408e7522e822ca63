package com.tencent.zebra.logic.mgr;

import java.util.HashMap;

/**
 * Online resources of the watermarks: files named by url, and updated contents checked with the
 * app's server. Status per sid and key name: 0 unknown, 1 checking, 2 updated content ready, 3 no
 * update.
 */
public class ResourceManager {
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_UPDATED = 2;
    public static final int STATUS_NO_UPDATE = 3;
    private static ResourceManager instance;
    private final HashMap<String, Integer> statuses = new HashMap<String, Integer>();
    private final HashMap<String, String> contents = new HashMap<String, String>();

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public synchronized int getStatus(String sid, String keyName) {
        Integer status = statuses.get(sid + "$" + keyName);
        return status != null ? status : STATUS_UNKNOWN;
    }

    /** The updated content of the given type, once the status is 2. */
    public synchronized String getContent(String sid, String keyName, int type) {
        return contents.get(sid + "$" + keyName + "$" + type);
    }

    public void requestOnline(String sid, String keyName, String filename, String url) {
    }

    public void requestCheck(String sid, String keyName, Object[] urls, int type) {
    }
}
