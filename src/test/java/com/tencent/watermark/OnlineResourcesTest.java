package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;
import com.tencent.zebra.logic.mgr.ResourceManager;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.net.ApacheHttpTestRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Images named online are downloaded, and url lists are checked, with a server on 127.0.0.1. */
@RunWith(ApacheHttpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineResourcesTest {
    private static HttpServer server;
    private static String base;
    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads it.
     */
    private static final List<String> checks = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks the system for a free port, and the real one is read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set once before any test; the test asserts that AddressUtil.JCE_COMMON_URL equals base,
        // so check requests reach this server.
        System.setProperty("zebra.jce.url", base);
        // /files/<name>.png is a 4x4 png (green for "new", blue otherwise), /missing is not found;
        // /res/check replies new words to a text (type 1) and the url of a file to an image (type 2).
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] out = new byte[0];
            int code = 200;
            if (path.equals("/missing")) {
                code = 404;
            } else if (path.startsWith("/files/")) {
                Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(path.contains("new") ? Color.GREEN : Color.BLUE);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                out = png.toByteArray();
            } else {
                // The form is URL-decoded before it is stored, so the assertion can compare plain
                // text, including the url.
                String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
                checks.add(form);
                out = (form.contains("type=1") ? "fresh words" : base + "/files/upd.png").getBytes("UTF-8");
            }
            // A length of -1 sends the 404 with no body; otherwise the exact byte count is
            // declared.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsNamedFilesAndCheckedUpdates() throws Exception {
        assertEquals(base, AddressUtil.JCE_COMMON_URL);
        Context context = RuntimeEnvironment.getApplication();
        RelativeLayout root = new RelativeLayout(context);
        FrameElement frame = new FrameElement();
        // The nano time makes the sid unique and so gives a fresh resource folder, and files from
        // an earlier run can't make the download look done.
        frame.sid = "online" + System.nanoTime();
        frame.resourceDir = FileChecker.getResourceDir(frame.sid);
        ImageElement named = image(frame, "named", 100, "new.png", 15, base + "/files/new.png");
        image(frame, "gone", 100, "gone.png", 15, base + "/missing");
        // This image also names new.png, but the asserted blue shows that its picture comes from
        // the url the check returns, /files/upd.png.
        ImageElement listed = image(frame, "listed", 100, "new.png", 16, new Object[] {"http://cdn/a"});
        TextElement text = new TextElement();
        text.keyName = "words";
        // Until a check reply arrives, the text shows this value.
        text.extras.put(300, "old words");
        text.extras.put(16, new Object[] {"http://cdn/b"});
        text.valueHolder = new ElementTag();
        text.parent = frame;
        frame.addChild(text);
        ResourceManager resources = ResourceManager.getInstance();

        // The first refresh only starts the downloads and checks, so the text keeps its old words.
        frame.mergeLogic();
        frame.refresh();
        assertEquals("old words", text.valueHolder.value);
        File file = new File(frame.resourceDir, "new.png");
        long until = System.currentTimeMillis() + 10000;
        // Waits at most 10 s, polling every 20 ms, while either checked key still has status 1 or
        // new.png is still empty; both keys are then expected at status 2.
        while ((resources.getStatus(frame.sid, "listed") == 1 || resources.getStatus(frame.sid, "words") == 1
                || file.length() == 0) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(2, resources.getStatus(frame.sid, "listed"));
        assertEquals(2, resources.getStatus(frame.sid, "words"));
        // A failed download leaves no file behind, so the next refresh asks again.
        assertFalse(FileChecker.isFileExists(context, frame.sid, "gone.png"));
        // The check for the text carries the frame's sid, the key name, type 1 and the first url
        // from its list.
        assertTrue(checks.contains("sid=" + frame.sid + "&keyname=words&type=1&url=http://cdn/b"));

        // A second refresh picks up the checked words.
        frame.refresh();
        assertEquals("fresh words", text.valueHolder.value);
        // The text is removed so that layout2 draws only the images.
        frame.getChildren().remove(text);
        frame.layout2(root, 0, true, 0, context);
        assertEquals(Color.GREEN, ((BitmapDrawable) named.firstView.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(Color.BLUE, ((BitmapDrawable) listed.firstView.getDrawable()).getBitmap().getPixel(0, 0));
    }

    private static ImageElement image(FrameElement frame, String key, Object... attrs) {
        ImageElement element = new ImageElement();
        element.keyName = key;
        for (int i = 0; i < attrs.length; i += 2) {
            element.extras.put((Integer) attrs[i], attrs[i + 1]);
        }
        element.extras.put(9, 4);
        element.extras.put(10, 4);
        element.parent = frame;
        frame.addChild(element);
        return element;
    }
}
