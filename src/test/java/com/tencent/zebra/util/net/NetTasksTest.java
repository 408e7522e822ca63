/*
 * Runs HttpRequestTask and FileDownloadTask synchronously through run() against a JDK HttpServer
 * on a random local port, recording every listener callback. startServer gives each test its own
 * server, and TemporaryFolder gives it a fresh download area. The server logs each request's
 * method, path and dm header in requests, so a test can check what was sent, or that nothing was.
 * closedPortUrl supplies unreachable URLs, and ShadowStatFs sets the free space the downloads see.
 */
package com.tencent.zebra.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.tencent.zebra.util.error.FileExistsException;
import com.tencent.zebra.util.error.HttpStatusException;
import com.tencent.zebra.util.error.StorageFullException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** HttpRequestTask and FileDownloadTask against an HTTP server on 127.0.0.1. */
@RunWith(ApacheHttpTestRunner.class)
public class NetTasksTest {
    /**
     * The download body; startServer fills it with a repeating byte pattern so that a truncated or
     * shuffled copy fails the array comparison.
     */
    private static final byte[] FILE = new byte[20000];

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * The server's threads append here and the test thread reads, so the list is synchronized.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Records every callback as a line, and the last reply, file and exception. */
    private static class Recorder implements ResponseListener, DownloadListener {
        /**
         * Tests compare this whole list, which shows that exactly one outcome callback fired and
         * in what form.
         */
        final List<String> calls = new ArrayList<String>();
        final List<Integer> progress = new ArrayList<Integer>();
        Object reply;
        Exception error;
        File file;

        public void onGetResponseSucceed(String rsp, int code) { calls.add("string " + code); reply = rsp; }
        public void onGetResponseSucceed(byte[] rsp, int code) { calls.add("bytes " + code); reply = rsp; }
        public void onGetResponseFailed(Exception e, int code) { calls.add("failed " + code); error = e; }
        public void onCloseReaderFailed(Exception e) { calls.add("close failed"); }
        public void onProgress(int cur) { progress.add(cur); }
        public void onDownloadSucceed(File f) { calls.add("succeed"); file = f; }
        public void onDownloadFailed(Exception e) { calls.add("download failed"); error = e; }
    }

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < FILE.length; i++) {
            FILE[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request body; /text replies two CRLF lines, /file the FILE bytes (/chunked
        // too, without a length), /missing 404.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " dm=" + exchange.getRequestHeaders().getFirst("dm"));
            byte[] out = readAll(exchange.getRequestBody());
            int code = 200;
            if (path.equals("/text")) {
                out = "hello\r\nworld".getBytes("UTF-8");
            } else if (path.equals("/file") || path.equals("/chunked")) {
                out = FILE;
            } else if (path.equals("/missing")) {
                code = 404;
            }
            // Length -1 means no body, 0 makes HttpServer send chunked with no Content-Length, and
            // any other value is the exact length. For example, a GET to /missing echoes an empty
            // body and so gets a 404 with no body.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : path.equals("/chunked") ? 0 : out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        // base keeps the chosen port, so every URL the tests build reaches this server.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static String closedPortUrl() throws Exception {
        // Binds a free port and closes it at once, so the URL names a port with no listener and
        // connecting fails.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return "http://127.0.0.1:" + port + "/file";
    }

    @Test
    public void requestsGetStringPostFormAndPostBytes() {
        Recorder get = new Recorder();
        new HttpRequestTask(base + "/text", null, get).run();
        assertEquals(Arrays.asList("string 200"), get.calls);
        // The two CRLF-separated lines come back joined by \n, each ending in \n, so the task
        // reads the body line by line.
        assertEquals("hello\nworld\n", get.reply);

        Recorder form = new Recorder();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("a", "1"));
        params.add(new BasicNameValuePair("b", "x y"));
        new HttpRequestTask(base + "/echo", params, form).run();
        // The form is URL-encoded, with the space as +, and the echo comes back with the same
        // trailing newline.
        assertEquals("a=1&b=x+y\n", form.reply);

        Recorder bytes = new Recorder();
        byte[] body = {0, 1, (byte) 0xff, '\n', 42};
        // With the listener before a byte array, the bytes POST is used, and the reply arrives
        // intact through the byte[] callback, 0xff and the embedded newline included.
        new HttpRequestTask(base + "/echo", bytes, body).run();
        assertEquals(Arrays.asList("bytes 200"), bytes.calls);
        assertArrayEquals(body, (byte[]) bytes.reply);

        String dm = " dm=" + Build.MODEL;
        // Every request, GET or POST, carries the device model in a dm header.
        assertEquals(Arrays.asList("GET /text" + dm, "POST /echo" + dm, "POST /echo" + dm), requests);
    }

    @Test
    public void requestFailuresReportStatusOrMinusOne() throws Exception {
        Recorder notFound = new Recorder();
        new HttpRequestTask(base + "/missing", null, notFound).run();
        assertEquals(Arrays.asList("failed 404"), notFound.calls);
        // A 404 reaches onGetResponseFailed with its status code and an HttpStatusException.
        assertTrue(notFound.error instanceof HttpStatusException);

        Recorder unreachable = new Recorder();
        new HttpRequestTask(closedPortUrl(), unreachable, new byte[1]).run();
        // When no connection is made there is no status, so the code reported is -1.
        assertEquals(Arrays.asList("failed -1"), unreachable.calls);
    }

    @Test
    public void downloadsIntoSaveDirWithProgress() throws Exception {
        // Registers 100 free blocks for external storage, enough for FILE; downloadFailures later
        // narrows this to one block.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        // a/b does not exist yet, so the task must create the whole path.
        File dir = new File(tmp.getRoot(), "a/b");
        Recorder r = new Recorder();
        new FileDownloadTask(base + "/file", dir.getPath(), "f.bin", r, true).run();
        assertEquals(Arrays.asList("succeed"), r.calls);
        assertEquals(new File(dir, "f.bin"), r.file);
        assertArrayEquals(FILE, Files.readAllBytes(r.file.toPath()));
        // Progress ends at exactly 100 and starts below it, with more than two updates over the
        // 20000 bytes.
        assertEquals(100, (int) r.progress.get(r.progress.size() - 1));
        assertTrue(r.progress.size() > 2 && r.progress.get(0) < 100);

        Recorder chunked = new Recorder();
        new FileDownloadTask(base + "/chunked", dir.getPath(), "c.bin", chunked, true).run();
        assertEquals(Arrays.asList("succeed"), chunked.calls);
        // With no Content-Length no percentage can be worked out, so the only progress reported is
        // the final 100.
        assertEquals(Arrays.asList(100), chunked.progress);
    }

    @Test
    public void downloadFailures() throws Exception {
        String dir = tmp.getRoot().getPath();
        Recorder notFound = new Recorder();
        new FileDownloadTask(base + "/missing", dir, "f.bin", notFound, false).run();
        assertEquals(Arrays.asList("download failed"), notFound.calls);
        assertTrue(notFound.error instanceof HttpStatusException);

        // A plain file where the save directory should be makes the task fail with
        // FileExistsException, through exactly one callback.
        File plainFile = tmp.newFile("taken");
        Recorder exists = new Recorder();
        new FileDownloadTask(base + "/file", plainFile.getPath(), "f.bin", exists, false).run();
        assertTrue(exists.error instanceof FileExistsException);
        assertEquals(1, exists.calls.size());

        // One 4096-byte block free, a 20000-byte file asked for.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1);
        Recorder full = new Recorder();
        // Too little free space ends in onDownloadFailed with a StorageFullException.
        new FileDownloadTask(base + "/file", dir, "f.bin", full, true).run();
        assertEquals(Arrays.asList("download failed"), full.calls);
        assertTrue(full.error instanceof StorageFullException);

        Recorder unreachable = new Recorder();
        new FileDownloadTask(closedPortUrl(), dir, "f.bin", unreachable, false).run();
        // An unreachable server is reported through onGetResponseFailed with -1, unlike the 404
        // above, which went to onDownloadFailed.
        assertEquals(Arrays.asList("failed -1"), unreachable.calls);
    }

    @Test
    public void downloadWithEmptyArgumentsOrNonHttpUrlDoesNothing() {
        // This directory must never be created; the check on it shows that the tasks returned
        // before touching the disk.
        String dir = new File(tmp.getRoot(), "none").getPath();
        Recorder r = new Recorder();
        new FileDownloadTask("", dir, "f.bin", r, true).run();
        new FileDownloadTask(base + "/file", "", "f.bin", r, true).run();
        new FileDownloadTask(base + "/file", dir, null, r, true).run();
        // A non-http scheme is turned away like the empty arguments, before any connection is
        // made.
        new FileDownloadTask("ftp://127.0.0.1/file", dir, "f.bin", r, true).run();
        assertTrue(r.calls.isEmpty() && r.progress.isEmpty());
        assertFalse(new File(dir).exists());
        // requests stays empty, so none of the four calls reached the server.
        assertTrue(requests.isEmpty());
    }
}
