/*
 * A static logging facade that prefixes each message with the calling thread's name and writes it
 * to logcat right away when that output is on. It also queues a pooled LogMessage to a background
 * HandlerThread, which appends the entry to a size-capped file set under external storage and then
 * passes it to an optional listener. The bitmask sMode records which of the three outputs are on.
 * Every change goes through setLogMode, which starts the worker thread once file or listener
 * output is on. The static initializer applies DEFAULT_MODE, so all three outputs are on and the
 * worker thread is running once the class has loaded.
 */
package com.tencent.zebra.util.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class QZLog {
    public static final String LOG_TAG = "QZoneLog";
    public static final String TO_DEVICE_TAG = "ShowOnDevice";
    public static final String LOG_NAME = "watermark_camera.log";
    /**
     * Read once, when the class loads, from the external storage root.
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/tencent/zebralog";
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;
    public static final int LOGFILE_COUNT = 2;

    private static final int ASSERT = Log.ASSERT;
    private static final int MODE_NONE = 0x00;
    private static final int MODE_FILE = 0x01;
    private static final int MODE_LOGCAT = 0x02;
    private static final int MODE_LISTENER = 0x04;
    private static final int DEFAULT_MODE = (MODE_FILE | MODE_LISTENER | MODE_LOGCAT);
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes; a log file at or above this size is treated as full.
     */
    private static final long LOGFILE_MAX_SIZE = 1024 * 1024 * 4;
    private static final boolean JUST_SHOW_LOG = false;
    private static final boolean LOG_ASYNC = true;

    /**
     * Holds the MODE_* bits; zero means every output is off.
     */
    private static int sMode;
    private static File sLogFile;
    /**
     * Index of the file chosen last; getAvailableFile starts its search here instead of at zero.
     */
    private static int sLogIndex;
    private static SimpleDateFormat sFormat;
    private static HandlerThread sThread;
    private static LogHandler sHandler;
    private static OnLogListener sLogListener;

    public interface OnLogListener {
        void onLog(String tag, String msg);
    }

    static {
        sFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
        sLogIndex = 0;
        restoreConfig();
    }

    /**
     * Not instantiable; every member is static.
     */
    private QZLog() {

    }

    public static void v(String tag, String msg) {
        // The thread name is read here, on the caller's thread, because the file and listener
        // outputs run later on the "log" worker thread.
        msg = "[thread - " + Thread.currentThread().getName() + "] " + msg;

        if (isLogcatEnabled()) {
            Log.v(tag, msg);
        }
        logOthers(VERBOSE, tag, msg);
    }

    /**
     * The stack trace is appended before delegating, so the thread prefix is still added exactly
     * once, at the start of the combined text.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg += '\n' + Log.getStackTraceString(tr);
        }
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        msg = "[thread - " + Thread.currentThread().getName() + "] " + msg;

        if (isLogcatEnabled()) {
            Log.d(tag, msg);
        }
        logOthers(DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg += '\n' + Log.getStackTraceString(tr);
        }
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        msg = "[thread - " + Thread.currentThread().getName() + "] " + msg;

        if (isLogcatEnabled()) {
            Log.i(tag, msg);
        }
        logOthers(INFO, tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg += '\n' + Log.getStackTraceString(tr);
        }
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        msg = "[thread - " + Thread.currentThread().getName() + "] " + msg;

        if (isLogcatEnabled()) {
            Log.w(tag, msg);
        }
        logOthers(WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg += '\n' + Log.getStackTraceString(tr);
        }
        w(tag, msg);
    }

    /**
     * A Throwable's message alone is logged under LOG_TAG; its stack trace is not included.
     */
    public static void e(Throwable e) {
        // e(String, String) adds the thread prefix.
        e(LOG_TAG, e.getMessage());
    }

    public static void e(String tag, String msg) {
        msg = "[thread - " + Thread.currentThread().getName() + "] " + msg;

        if (isLogcatEnabled()) {
            Log.e(tag, msg);
        }
        logOthers(ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg += '\n' + Log.getStackTraceString(tr);
        }
        e(tag, msg);
    }

    /**
     * Each setter goes through setLogMode on its own, so the mode is applied in three steps, all
     * under the class lock.
     */
    public synchronized static void switchEnable() {
        setLogfileEnabled(true);
        setLogcatEnabled(true);
        setLogListenerEnabled(true);
    }

    public synchronized static void switchDisable() {
        setLogfileEnabled(false);
        setLogcatEnabled(false);
        setLogListenerEnabled(false);
    }

    public synchronized static void setLogfileEnabled(boolean enable) {
        // Sets or clears the MODE_FILE bit and leaves the other two bits as they are.
        setLogMode(enable ? sMode | MODE_FILE : sMode & ~MODE_FILE);
    }

    public synchronized static void setLogcatEnabled(boolean enable) {
        setLogMode(enable ? sMode | MODE_LOGCAT : sMode & ~MODE_LOGCAT);
    }

    public synchronized static void setLogListenerEnabled(boolean enable) {
        setLogMode(enable ? sMode | MODE_LISTENER : sMode & ~MODE_LISTENER);
    }

    public synchronized static void setOnLogListener(OnLogListener listener) {
        sLogListener = listener;
    }

    public static boolean isLogfileEnabled() {
        return (sMode & MODE_FILE) != 0x00;
    }

    public static boolean isLogcatEnabled() {
        return (sMode & MODE_LOGCAT) != 0x00;
    }

    public static boolean isLogListenerEnabled() {
        return (sMode & MODE_LISTENER) != 0x00;
    }

    /**
     * True when any of the three output bits is set.
     */
    public static boolean isLogEnabled() {
        return sMode != MODE_NONE;
    }

    /**
     * Removes files .0 to .2 and resets the index. The write that follows therefore starts again
     * from file 0.
     */
    public synchronized static void delete() {
        try {
            deleteLogFile();
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }

    private static void logOthers(int priority, String tag, String msg) {
        // The time is captured at call time, so any delay in the worker queue does not shift the
        // logged timestamp.
        final long time = System.currentTimeMillis();
        // 写文件
        if (sHandler != null) {
            // use message pool
            LogMessage logMessage = LogMessage.obtain(priority, tag, msg, time);
            Message message = sHandler.obtainMessage(LogHandler.MSG_LOG, logMessage);
            sHandler.sendMessage(message);
        }
    }

    /**
     * Taking the class lock keeps a file append from running at the same moment as delete or a
     * mode change, which hold the same lock.
     */
    private synchronized static void logToFileSync(int priority, String tag, String msg, long time) {
        logToFile(priority, tag, msg, time);
    }

    private static void logToFile(int priority, String tag, String msg, long time) {
        if (isLogfileEnabled()) {
            OutputStreamWriter writer = null;
            try {
                // A new writer is opened and closed for each entry, so ensureLogFile can check the
                // file size before every append.
                writer = ensureLogFile();
                writer.write(convertSingleLog(priority, tag, msg, time));
            } catch (Exception e) {
                // write failures are ignored
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.getLocalizedMessage(), e);
                    }
                }
            }
        }
    }

    private synchronized static void logToListenerSync(int priority, String tag, String msg, long time) {
        logToListener(priority, tag, msg, time);
    }

    private static void logToListener(int priority, String tag, String msg, long time) {
        // This is called from the handler without the class lock, so the listener runs on the
        // worker thread.
        if (isLogListenerEnabled() && sLogListener != null) {
            String convertStr = convertSingleLogToDevice(priority, tag, msg, time);
            sLogListener.onLog(tag, convertStr);
        }
    }

    /**
     * Turning off both file and listener output only drops the current file reference; a worker
     * thread that has already started keeps running.
     */
    private static void setLogMode(int mode) {
        sMode = mode;
        if (isLogfileEnabled() || isLogListenerEnabled()) {
            initLogThreadIfNeeded();
        } else {
            try {
                closeLogFile();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getLocalizedMessage(), e);
            }
        }
        storeConfig();
    }

    private static void storeConfig() {
    }

    private static void restoreConfig() {
        setLogMode(DEFAULT_MODE);
    }

    // 返回追加写入当前日志文件的FileWriter，文件缺失或已满时换用新文件
    private static FileWriter ensureLogFile() throws IOException {
        // The size is checked before the append. A file can therefore go past 4 MB by the length
        // of the last entry written to it.
        if (sLogFile == null || !sLogFile.exists() || sLogFile.length() >= LOGFILE_MAX_SIZE) {
            closeLogFile();
            sLogFile = getAvailableFile();    // 获取一个有效的文件
        }
        return new FileWriter(sLogFile, true);
    }

    private static void deleteLogFile() throws IOException {
        closeLogFile();
        // LOGFILE_COUNT is 2, so this loop covers indexes 0, 1 and 2, the same range that
        // getAvailableFile can return.
        for (int i = 0; i <= LOGFILE_COUNT; i++) {
            final File logFile = getLogfile(i);
            if (logFile.exists()) {
                deleteFile(logFile);
            }
        }
        sLogIndex = 0;
    }

    /**
     * Only forgets the current file, so that ensureLogFile picks a file again on the next write.
     * Writers are already closed after each entry in logToFile.
     */
    private static void closeLogFile() throws IOException {
        sLogFile = null;
    }

    /**
     * Steps through full files from sLogIndex upward. The search stops at the first file that is
     * missing or below 4 MB. It also stops at a full file that is older than the one before it,
     * and that file is deleted and reused. Example with .0, .1 and .2 all full, each newer than
     * the last: index 0 and index 1 are passed over, then index 2 exceeds 1. The search wraps to
     * 0, deletes .0 and returns it.
     */
    private static File getAvailableFile() throws IOException {
        ensureDirectory();
        long lastModified = 0;
        int index = sLogIndex;
        File logFile = getLogfile(index);
        while (logFile.exists() && logFile.length() >= LOGFILE_MAX_SIZE) {
            if (index > LOGFILE_COUNT - 1) {
                index = 0;
                logFile = getLogfile(index);
                deleteFile(logFile);
                break;
            } else {
                // A file older than its predecessor is the oldest in the sequence after a wrap, so
                // it is the one overwritten.
                if (lastModified > logFile.lastModified()) {
                    deleteFile(logFile);
                    break;
                } else {
                    lastModified = logFile.lastModified();
                }
            }
            index++;
            logFile = getLogfile(index);
        }
        // A directory sitting at the chosen path would make FileWriter fail, so it is removed
        // first.
        deleteDirectory(logFile);
        sLogIndex = index;
        return logFile;
    }

    private static void ensureDirectory() throws IOException {
        final File logDir = new File(LOG_DIR);
        // A plain file occupying the directory path is deleted so that mkdirs can create the
        // directory.
        if (logDir.isFile()) {
            deleteFile(logDir);
        }
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    private static void deleteDirectory(File file) {
        if (file != null && file.exists() && !file.isFile()) {
            deleteFile(file);
        }
    }

    /**
     * Deletes depth-first: children are removed before their directory, because a non-empty
     * directory cannot be deleted.
     */
    private static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        } else if (file.isFile()) {
            file.delete();
        } else {
            final File[] listFiles = file.listFiles();
            for (File f : listFiles) {
                deleteFile(f);
            }
            file.delete();
        }
    }

    private static File getLogfile(int index) {
        // Example: index 1 gives LOG_DIR/watermark_camera.log.1.
        return new File(LOG_DIR + File.separator + LOG_NAME + "." + index);
    }

    // 设备上显示的日志不带级别和tag
    private static String convertSingleLogToDevice(int priority, String tag, String msg, long time) {
        getPriorityDescription(priority);
        // This fallback text is used only if formatting throws NumberFormatException.
        String timeString = "NumberFormatException = " + time;
        try {
            timeString = sFormat.format(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The device form is the timestamp, then " : ", a newline, the message, and a final
        // newline.
        return timeString + " : \n" + msg + "\n";
    }

    private static String convertSingleLog(int priority, String tag, String msg, long time) {
        String priorityStr = getPriorityDescription(priority);
        if (tag == null) {
            tag = LOG_TAG;
        }
        if (priorityStr == null) {
            priorityStr = "";
        }
        String timeString = "NumberFormatException = " + time;
        try {
            timeString = sFormat.format(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The result looks like "<time>: WARN/QZoneLog: [thread - main] text". An unknown priority
        // leaves the level empty, as in "<time>: /tag: text".
        return (timeString + ": " + priorityStr + "/" + tag + ": " + msg + "\n");
    }

    // 获取日志级别的描述信息
    private static String getPriorityDescription(int priority) {
        // ASSERT and any other value not listed below fall to the default case and return null.
        String priorityString = null;
        switch (priority) {
            case VERBOSE:
                priorityString = "VERBOSE";
                break;

            case DEBUG:
                priorityString = "DEBUG";
                break;

            case INFO:
                priorityString = "INFO";
                break;

            case WARN:
                priorityString = "WARN";
                break;

            case ERROR:
                priorityString = "ERROR";
                break;

            default:
                break;
        }
        return priorityString;
    }

    /**
     * The method is synchronized, so two concurrent callers cannot both see a null handler and
     * start two threads. getLooper blocks until the new thread has prepared its looper.
     */
    private synchronized static void initLogThreadIfNeeded() {
        if (sHandler == null) {
            sThread = new HandlerThread("log");
            sThread.start();
            sHandler = new LogHandler(sThread.getLooper());
        }
    }

    /**
     * Runs on the "log" thread and handles the entries queued by logOthers one at a time, in the
     * order they were sent.
     */
    private static class LogHandler extends Handler {
        public static final int MSG_LOG = 1;

        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogMessage logMsg = null;
            switch (msg.what) {
                case MSG_LOG:
                    logMsg = (LogMessage) msg.obj;
                    logToFileSync(logMsg.priority, logMsg.tag, logMsg.msg, logMsg.time);
                    logToListener(logMsg.priority, logMsg.tag, logMsg.msg, logMsg.time);
                    break;

                default:
                    break;
            }
            // The entry is recycled only after both outputs have read it. If it went back to the
            // pool any earlier, another caller could obtain it and overwrite its fields while they
            // were still in use.
            if (logMsg != null) {
                logMsg.recycle();
            }
        }
    }

    /**
     * A reusable log entry. Free entries form a singly linked list through next, with sPool as the
     * list's head.
     */
    private static class LogMessage {
        public int priority;
        public String msg;
        public long time;
        public String tag;

        private LogMessage next;    // 对象池用到的变量
        private static final Object sPoolSync = new Object();
        private static LogMessage sPool;
        private static int sPoolSize = 0;
        private static final int MAX_POOL_SIZE = 50;

        /**
         * Takes the head of the pool under sPoolSync, or creates a new entry when the pool is
         * empty.
         */
        public static LogMessage obtain() {
            synchronized (sPoolSync) {
                if (sPool != null) {
                    LogMessage m = sPool;
                    sPool = m.next;
                    sPoolSize--;
                    return m;
                }
            }
            return new LogMessage();
        }

        public static LogMessage obtain(int priority, String tag, String msg, long time) {
            LogMessage m = obtain();
            m.priority = priority;
            m.tag = tag;
            m.msg = msg;
            m.time = time;
            return m;
        }

        public LogMessage() {
        }

        /**
         * Fields are cleared before pooling so that idle entries do not keep message strings
         * alive. Once 50 entries are pooled, further entries are not kept and are left for the
         * garbage collector.
         */
        public void recycle() {
            clearForRecycle();
            synchronized (sPoolSync) {
                if (sPoolSize < MAX_POOL_SIZE) {
                    next = sPool;
                    sPool = this;
                    sPoolSize++;
                }
            }
        }

        private void clearForRecycle() {
            priority = 0;
            tag = null;
            msg = null;
            time = 0;
        }
    }
}
