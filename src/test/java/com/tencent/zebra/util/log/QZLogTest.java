/*
 * Checks that Logger calls go through QZLog to logcat, to indexed log files and to a listener, and
 * that full files rotate. Writing happens off the test thread, so every test waits on the listener
 * queue before it reads a file. setUp deletes old files, calls switchEnable and installs a
 * listener, so each test starts with no .0 file. tearDown removes the listener so that no later
 * test hears through a stale one.
 */
package com.tencent.zebra.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QZLogTest {
    /**
     * 4 MiB; the rotation test shows that a file of exactly this length is skipped as full.
     */
    private static final long FULL = 4 * 1024 * 1024;
    /**
     * The listener fills this queue off the test thread and awaitHeard drains it on the test
     * thread, so it has to be a thread-safe queue.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() {
        QZLog.delete();
        QZLog.switchEnable();
        QZLog.setOnLogListener(new QZLog.OnLogListener() {
            public void onLog(String tag, String msg) {
                heard.add(tag + " " + msg);
            }
        });
    }

    @After
    public void tearDown() {
        QZLog.setOnLogListener(null);
    }

    /** Waits until the log thread has written msg to the file and handed it to the listener. */
    private String awaitHeard() throws InterruptedException {
        // The ten-second bound makes a lost entry fail the test through the null check instead of
        // hanging it.
        String msg = heard.poll(10, TimeUnit.SECONDS);
        assertNotNull(msg);
        return msg;
    }

    private static File logFile(int index) {
        // The files sit in LOG_DIR as LOG_NAME plus a dot and an index: .0, .1, .2.
        return new File(QZLog.LOG_DIR, QZLog.LOG_NAME + "." + index);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void fill(File f) throws Exception {
        // setLength grows the file to FULL bytes in one step without writing them.
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(FULL);
        raf.close();
    }

    @Test
    public void loggerCallsReachLogcatFileAndListener() throws Exception {
        // Every message gets this thread-name prefix, both in logcat and in the file.
        String thread = "[thread - " + Thread.currentThread().getName() + "] ";
        Logger.warn("NetTag", "hello");
        assertTrue(awaitHeard().startsWith("NetTag "));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("NetTag").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals(thread + "hello", item.msg);
        // Only the tail of the file line is checked: level/tag, the message and a newline.
        assertTrue(read(logFile(0)).endsWith(": WARN/NetTag: " + thread + "hello\n"));

        // A Throwable makes the entry ERROR and appends its stack trace after a newline.
        Logger.log("NetTag", "failed", new IllegalStateException("cause"));
        assertTrue(awaitHeard().contains("failed\njava.lang.IllegalStateException: cause"));
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("NetTag").get(1).type);
        assertTrue(read(logFile(0)).contains("ERROR/NetTag: " + thread + "failed\njava.lang.IllegalStateException"));

        // With both outputs off the listener still hears the message, while logcat stays at two
        // entries and the file gets nothing.
        QZLog.setLogfileEnabled(false);
        QZLog.setLogcatEnabled(false);
        Logger.d("NetTag", "quiet");
        assertTrue(awaitHeard().endsWith("] quiet\n"));
        assertEquals(2, ShadowLog.getLogsForTag("NetTag").size());
        assertFalse(read(logFile(0)).contains("quiet"));
    }

    @Test
    public void fullLogFilesRotate() throws Exception {
        new File(QZLog.LOG_DIR).mkdirs();
        // With .0 full, the next entry must go to .1 and leave .0 at exactly FULL bytes.
        fill(logFile(0));
        Logger.info("Rot", "one");
        awaitHeard();
        assertEquals(FULL, logFile(0).length());
        assertTrue(read(logFile(1)).contains("INFO/Rot: [thread - " + Thread.currentThread().getName() + "] one"));

        fill(logFile(1));
        Logger.info("Rot", "two");
        awaitHeard();
        assertTrue(read(logFile(2)).contains("two"));

        // All three full: the walk wraps to .0, which is emptied and reused.
        fill(logFile(2));
        Logger.info("Rot", "three");
        awaitHeard();
        // A length under 200 bytes shows that .0 was emptied, not appended to.
        assertTrue(logFile(0).length() < 200 && read(logFile(0)).contains("three"));

        // delete must remove all three indexed files.
        QZLog.delete();
        assertFalse(logFile(0).exists() || logFile(1).exists() || logFile(2).exists());
    }
}
