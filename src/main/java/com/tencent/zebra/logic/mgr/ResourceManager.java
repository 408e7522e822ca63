/*
 * Keeps per-element statuses and contents in maps guarded by the object's monitor, and runs all
 * network work on one background thread, so downloads and checks run one after another in the
 * order they were queued. requestOnline queues a file download unless the same file is already
 * queued. requestCheck marks the element as checking and queues the server request; the reply then
 * stores a status and content, downloading an image file first. Callers poll getStatus and read
 * getContent once it reports 2.
 */
package com.tencent.zebra.logic.mgr;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.watermark.FileChecker;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.log.Logger;
import com.tencent.zebra.util.net.DownloadListener;
import com.tencent.zebra.util.net.FileDownloadTask;
import com.tencent.zebra.util.net.HttpRequestTask;
import com.tencent.zebra.util.net.ResponseListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Online resources of the watermarks, fetched in the background: files named by url, downloaded
 * into the sid's resource folder, and updated contents that the app's server names for an
 * element's url list. Status per sid and key name: 0 unknown, 1 checking, 2 updated content ready,
 * 3 checked without update.
 */
public class ResourceManager {
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_UPDATED = 2;
    public static final int STATUS_NO_UPDATE = 3;
    /** The check on the app's server: a form of sid, keyname, type and each url; the reply is the content. */
    private static final String CHECK_PATH = "/res/check";
    private static final String TAG = "ResourceManager";
    private static ResourceManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Status keys are "sid$keyName"; content keys add the type, as in "a$title$1".
     */
    private final HashMap<String, Integer> statuses = new HashMap<String, Integer>();
    private final HashMap<String, String> contents = new HashMap<String, String>();
    /**
     * Holds "sid$filename" for downloads queued or running. It is guarded by its own lock,
     * separate from the object's monitor.
     */
    private final HashSet<String> downloading = new HashSet<String>();

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public synchronized int getStatus(String sid, String keyName) {
        Integer status = statuses.get(sid + "$" + keyName);
        // An element that has never been checked reads 0.
        return status != null ? status : STATUS_UNKNOWN;
    }

    /** The updated content of the given type (1 text, 2 image file name), once the status is 2. */
    public synchronized String getContent(String sid, String keyName, int type) {
        return contents.get(sid + "$" + keyName + "$" + type);
    }

    private synchronized void setResult(String sid, String keyName, int type, int status, String content) {
        statuses.put(sid + "$" + keyName, status);
        // A null content leaves any content stored earlier under that key in place.
        if (content != null) {
            contents.put(sid + "$" + keyName + "$" + type, content);
        }
    }

    /** Downloads url as filename into the sid's resource folder, once at a time per file. */
    public void requestOnline(final String sid, String keyName, final String filename, final String url) {
        final String key = sid + "$" + filename;
        synchronized (downloading) {
            // add returns false when the key is already present, so a second request for a pending
            // file is dropped rather than queued.
            if (!downloading.add(key)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            public void run() {
                fetch(sid, filename, url);
                // Removed whatever the outcome, so a file whose download failed can be requested
                // again.
                synchronized (downloading) {
                    downloading.remove(key);
                }
            }
        });
    }

    /** Downloads url as filename into the sid's resource folder; whether it got there. */
    private boolean fetch(String sid, String filename, String url) {
        final File file = new File(FileChecker.getResourceDir(sid), filename);
        // An array lets the anonymous listener set the flag. run is called directly on the current
        // thread, and the flag is read after it returns.
        final boolean[] done = {false};
        new FileDownloadTask(url, file.getParent(), filename, new DownloadListener() {
            public void onProgress(int cur) {
            }

            public void onDownloadSucceed(File downloadedFile) {
                done[0] = true;
            }

            public void onDownloadFailed(Exception e) {
                // A download failure is logged through the same path with code -1.
                onGetResponseFailed(e, -1);
            }

            public void onGetResponseFailed(Exception e, int code) {
                Logger.log(TAG, "download failed, file = " + file + ", code = " + code, e);
            }

            public void onCloseReaderFailed(Exception e) {
            }
        }, false).run();
        if (!done[0]) {
            // A failed download leaves an empty file behind, which would pass as found.
            file.delete();
        }
        return done[0];
    }

    /**
     * Asks the app's server whether the element's urls have an updated content of the type (1 text,
     * 2 image). An image's reply is the url of its file, which is downloaded before the status
     * turns 2.
     */
    public void requestCheck(final String sid, final String keyName, Object[] urls, final int type) {
        // Set at once on the caller's thread, so a poll right after this call already sees 1. The
        // null content keeps any earlier content.
        setResult(sid, keyName, type, STATUS_CHECKING, null);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sid", sid));
        params.add(new BasicNameValuePair("keyname", keyName));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        // Each url becomes its own "url" pair with the name repeated; String.valueOf turns a null
        // entry into "null".
        for (Object url : urls) {
            params.add(new BasicNameValuePair("url", String.valueOf(url)));
        }
        executor.execute(new HttpRequestTask(AddressUtil.JCE_COMMON_URL + CHECK_PATH, params, new ResponseListener() {
            public void onGetResponseSucceed(String rsp, int code) {
                // A reply that is blank or only whitespace counts as no update.
                String content = rsp.trim();
                if (TextUtils.isEmpty(content)) {
                    setResult(sid, keyName, type, STATUS_NO_UPDATE, null);
                } else if (type == 2) {
                    // The file name is the url's last path segment, for example "p.png". It is
                    // stored as the content, so getContent for type 2 returns a file name inside
                    // the sid's resource folder.
                    String filename = Uri.parse(content).getLastPathSegment();
                    boolean fetched = fetch(sid, filename, content);
                    setResult(sid, keyName, type, fetched ? STATUS_UPDATED : STATUS_NO_UPDATE, fetched ? filename : null);
                } else {
                    setResult(sid, keyName, type, STATUS_UPDATED, content);
                }
            }

            public void onGetResponseSucceed(byte[] rsp, int code) {
            }

            public void onGetResponseFailed(Exception e, int code) {
                Logger.log(TAG, "check failed, sid = " + sid + ", keyname = " + keyName + ", code = " + code, e);
                // A failed check reports 3, the same as a check that found no update.
                setResult(sid, keyName, type, STATUS_NO_UPDATE, null);
            }

            public void onCloseReaderFailed(Exception e) {
            }
        }));
    }
}
