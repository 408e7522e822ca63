/*
 * Builds small FrameElement trees by hand, with attributes set through the extras map, and checks
 * the views that layout2 adds to a RelativeLayout. Each test writes its PNGs into a temporary
 * folder that is also the frame's resourceDir, so elements name images by file name alone. The
 * layout helper runs mergeLogic, refresh and layout2 in that order, the path dictionary values
 * take into attributes and then onto views. SizeManager, CountStore, WaterMarkManager and
 * WaterMarkDictionary are singletons, so tests set up what they need and tearDown clears face
 * nodes, template order and the dictionary.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.DynamicFullScreenView;
import com.tencent.zebra.foundation.widget.DynamicImageView;
import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.logic.watermark.WaterMarkManager;
import com.tencent.zebra.util.data.database.DatabaseItem;
import com.tencent.zebra.util.data.database.FaceTemplate;
import com.tencent.zebra.util.qqface.QQFaceNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** The element tree laid out into a RelativeLayout: frames, images, layouts, offsets, logic and faces. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkEngineTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards, so image files from one test are
     * never seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private RelativeLayout root;
    private File dir;
    private FrameElement frame;

    @Before
    public void setUp() throws IOException {
        root = new RelativeLayout(context);
        dir = tmp.newFolder();
        frame = new FrameElement();
        // The folder name doubles as the frame's sid, which keys the per-frame entries set in
        // SizeManager, CountStore and the dom store; the path lets png file names resolve.
        frame.sid = dir.getName();
        frame.resourceDir = dir.getPath();
        // The frame sits at x 20, y 30, 200 by 100, which is why expected margins below add 20 and
        // 30.
        geometry(frame, 20, 30, 200, 100);
    }

    @After
    public void tearDown() {
        // These singletons outlive a test; clearing them keeps faces, template order and logic
        // values from leaking into the next one.
        SizeManager.getInstance().setFaceNodes(null);
        SizeManager.getInstance().templateOrder = null;
        WaterMarkDictionary.getInstance().release();
    }

    @Test
    public void layoutsFrameAndImages() throws IOException {
        frame.portraitImage = png("frame.png", 8, 4, Color.GRAY);
        ImageElement plain = image(frame, "plain", 100, png("a.png", 4, 4, Color.RED));
        geometry(plain, 10, 5, 40, 20);
        ImageElement nil = image(frame, "nil", 100, "nil", 2, 2, 11, 3, 13, 4);
        geometry(nil, 10, 5, 40, 20);
        ImageElement hidden = image(frame, "hidden", 100, "a.png", 19, "invisible");
        ImageElement button = image(frame, "button", 100, "a.png", 2, 8, 11, 1, 12, 2, 13, 3, 14, 4);
        geometry(button, 50, 60, 30, 10);
        ImageElement stretch = image(frame, "stretch", 100, ninePatch("bar.9.png"));
        layout(0, true, 0);

        // Eight views: one each for the frame, plain, hidden and stretch, and two (image and click
        // view) each for nil and button; plain has no click view.
        assertEquals(8, root.getChildCount());
        assertBox(frame.firstView, 20, 30, 200, 100);
        assertEquals(Color.GRAY, pixel(frame.firstView));
        // Plain's x 10 and y 5 are added to the frame's 20 and 30.
        assertBox(plain.firstView, 30, 35, 40, 20);
        assertEquals(Color.RED, pixel(plain.firstView));
        assertNull(plain.secondView);
        // "nil": no image, no width, no left margin, and its click view is not grown sideways.
        assertBox(nil.firstView, 20, 35, 0, 20);
        assertNull(nil.firstView.getDrawable());
        // With a top hit margin of 3, the click view starts at 35 - 3 = 32 and is 20 + 3 = 23
        // tall.
        assertBox(nil.secondView, 20, 32, 0, 23);
        assertEquals(View.INVISIBLE, hidden.firstView.getVisibility());
        assertEquals(View.VISIBLE, plain.firstView.getVisibility());
        // The click view is the image grown by its hit margins (top 1, bottom 2, left 3, right 4).
        assertBox(button.secondView, 67, 89, 37, 13);
        // The click view's listener is the ImageLoader singleton itself.
        assertSame(ImageLoader.getInstance(), shadowOf(button.secondView));
        NinePatchDrawable np = (NinePatchDrawable) stretch.firstView.getDrawable();
        Rect padding = new Rect();
        assertTrue(np.getPadding(padding));
        // The 12 px file loses its one-pixel border; content at x 2-9 and y 3-8 leaves padding 1
        // at the sides and 2 above and below, and a width of 12 - 2 = 10.
        assertEquals(new Rect(1, 2, 1, 2), padding);
        assertEquals(10, np.getIntrinsicWidth());

        // A frame without image shows its colour.
        FrameElement colored = new FrameElement();
        colored.sid = frame.sid;
        colored.backgroundColor = Color.BLUE;
        // Laid out with no portraitImage set, so only the background colour is applied.
        colored.layout2(root, 0, true, 0, context);
        assertEquals(Color.BLUE, ((ColorDrawable) colored.firstView.getBackground()).getColor());
    }

    @Test
    public void scalesPreviewAndTurnsLandscape() throws IOException {
        frame.portraitImage = png("frame.png", 8, 4, Color.GRAY);
        frame.landscapeImage = png("land.png", 4, 8, Color.GREEN);
        frame.extras.put(3, 8);
        frame.extras.put(4, 4);
        frame.extras.put(5, 100);
        frame.extras.put(6, 200);
        ImageElement plain = image(frame, "plain", 100, png("a.png", 4, 4, Color.RED), 3, 10, 4, 20, 5, 40, 6, 20);
        geometry(plain, 40, 80, 40, 20);
        ImageElement stretch = image(frame, "stretch", 100, "a.png", 101, ninePatch("bar.9.png"));
        ImageElement bar = image(frame, "bar", 100, "bar.9.png", 101, png("l.png", 4, 4, Color.BLUE));
        // A preview that is not full-image shrinks by 3/4 (the image reads its turned geometry).
        layout(0, false, 90);
        // Frame geometry times 3/4: 20 to 15, 30 to 22 (22.5 truncated), 200 to 150, 100 to 75.
        assertBox(frame.firstView, 15, 22, 150, 75);
        assertBox(plain.firstView, 13, 18, 30, 15);

        // At 90 the landscape image is shown and each box is turned into the watermark's size.
        SizeManager.getInstance().setSize(frame.sid, 120, 210);
        // The 210 given to setSize just above is the extent the turned left margins count back
        // from: 210 - 4 - 200 for the frame and 210 - 24 - 20 for plain.
        frame.invalidate(true);
        layout(90, true, 90);
        assertEquals(Color.GREEN, pixel(frame.firstView));
        assertBox(frame.firstView, 210 - 4 - 200, 8, 200, 100);
        assertEquals(75, frame.firstView.getPaddingLeft());
        assertEquals(0, frame.firstView.getPaddingTop());
        assertBox(plain.firstView, 210 - 24 - 20, 18, 20, 40);
        // At 90 the stretch element shows the nine-patch file given under 101.
        assertTrue(stretch.firstView.getDrawable() instanceof NinePatchDrawable);
        // a plain landscape file is shown plain, not as the portrait nine-patch
        assertEquals(Color.BLUE, pixel(bar.firstView));
    }

    @Test
    public void layoutAlignsChildren() throws IOException {
        png("a.png", 4, 4, Color.RED);
        String[] aligns = {"center", "left", "right"};
        // the children span x 10 to 70 (the click view grown right by 10): 60 wide
        int[] lefts = {70 + 20, 10 + 20, 140 + 20};
        // Center starts the 60 px span at (200 - 60) / 2 = 70, left keeps it at 10 and right puts
        // it at 200 - 60 = 140; the frame adds 20 to each. Each pass clears the frame and adds a
        // fresh row, so no earlier row is left behind.
        for (int i = 0; i < aligns.length; i++) {
            LayoutElement row = new LayoutElement();
            row.align = aligns[i];
            geometry(row, 0, 0, 200, 40);
            row.parent = frame;
            frame.getChildren().clear();
            frame.addChild(row);
            ImageElement first = image(row, "a", 100, "a.png");
            geometry(first, 10, 5, 20, 10);
            ImageElement second = image(row, "b", 100, "a.png", 2, 9, 14, 10);
            geometry(second, 30, 5, 30, 10);
            frame.invalidate(true);
            layout(0, true, 0);
            assertEquals(aligns[i], lefts[i], lp(first.firstView).leftMargin);
            // The second image keeps its 20 px lead over the first whatever the alignment, and its
            // click view shares that left margin because it grows only to the right.
            assertEquals(lefts[i] + 20, lp(second.firstView).leftMargin);
            assertEquals(lefts[i] + 20, lp(second.secondView).leftMargin);
            // Top is the frame's 30 plus the image's 5, since the row sits at y 0.
            assertEquals(35, lp(second.firstView).topMargin);
        }
    }

    @Test
    public void placesAgainstOffsetAnchor() throws IOException {
        png("a.png", 4, 4, Color.RED);
        ImageElement anchor = image(frame, "anchor", 100, "a.png");
        geometry(anchor, 50, 40, 80, 20);
        String[] positions = {"topright", "topleft", "bottomright", "bottomleft"};
        // Anchor box x 50, y 40, 80 by 20, plus the element's own x 10, y 5: topright starts at
        // the anchor's right edge, topleft ends at its left edge (50 - 30 wide), and the bottom
        // ones start at its bottom edge.
        int[][] expected = {{10 + 80 + 50, 5 + 40}, {10 + 50 - 30, 5 + 40}, {10 + 80 + 50, 20 + 5 + 40},
                {10 + 50, 5 + 20 + 40}};
        ImageElement[] placed = new ImageElement[positions.length];
        for (int i = 0; i < positions.length; i++) {
            placed[i] = image(frame, positions[i], 100, "a.png");
            geometry(placed[i], 10, 5, 30, 10);
            placed[i].offset = anchor;
            placed[i].position = positions[i];
        }
        ImageElement back = image(frame, "back", 100, png("b.png", 4, 4, Color.BLUE));
        geometry(back, 5, 6, 7, 8);
        back.offset = anchor;
        back.position = "background";
        layout(0, true, 0);

        for (int i = 0; i < positions.length; i++) {
            // The frame's 20 and 30 are added to every expected coordinate.
            assertEquals(positions[i], expected[i][0] + 20, lp(placed[i].firstView).leftMargin);
            assertEquals(positions[i], expected[i][1] + 30, lp(placed[i].firstView).topMargin);
        }
        // The background grows around the anchor by its own x, y, w, h and lies beneath the others.
        assertBox(back.firstView, 50 - 5 + 20, 40 - 6 + 30, 5 + 80 + 7, 6 + 20 + 8);
        // Child index 0 shows the background view is added to root ahead of all others, the anchor
        // included.
        assertSame(back.firstView, root.getChildAt(0));
    }

    @Test
    public void logicCasesPickImages() throws IOException {
        png("sun.png", 4, 4, Color.YELLOW);
        png("cloud.png", 4, 4, Color.GRAY);
        ImageElement icon = image(frame, "icon", 100, png("none.png", 4, 4, Color.BLACK));
        geometry(icon, 0, 0, 10, 10);
        // A logic case is an attribute array stored per logic name, logic value and element key;
        // here it sets only 100.
        SparseArrayCompat<Object> sunny = new SparseArrayCompat<>();
        sunny.put(100, "sun.png");
        // No case exists before putLogicCase, so the lookup gives null.
        assertNull(frame.getLogicCase("weather", "sunny", "icon"));
        frame.putLogicCase("weather", "sunny", "icon", sunny);
        SparseArrayCompat<Object> other = new SparseArrayCompat<>();
        other.put(100, "cloud.png");
        frame.getLogicCase("weather", "DEFAULT", "icon");
        frame.putLogicCase("weather", "DEFAULT", "icon", other);
        // getLogicCase hands back the very array that was put.
        assertSame(sunny, frame.getLogicCase("weather", "sunny", "icon"));
        WaterMarkDictionary dict = WaterMarkDictionary.getInstance();

        dict.putLogicData("weather", "sunny");
        layout(0, true, 0);
        // The dictionary value "sunny" matches a case, so its sun.png is merged in and shown.
        assertEquals(Color.YELLOW, pixel(icon.firstView));

        // An unknown value takes DEFAULT; the refresh marks the image dirty and the layout shows it.
        dict.putLogicData("weather", "rainy");
        layout(0, true, 0);
        assertEquals(Color.GRAY, pixel(icon.firstView));

        // An unchanged value is not merged again.
        other.put(100, "sun.png");
        // The DEFAULT case now names sun.png, but the logic value is still "rainy", so the image
        // stays gray.
        layout(0, true, 0);
        assertEquals(Color.GRAY, pixel(icon.firstView));

        // "keyvalue" takes the logic value itself.
        SparseArrayCompat<Object> named = new SparseArrayCompat<>();
        named.put(100, "keyvalue");
        frame.getLogicCase("pick", "DEFAULT", "icon");
        frame.putLogicCase("pick", "DEFAULT", "icon", named);
        dict.putLogicData("pick", "sun.png");
        layout(0, true, 0);
        // The merged value is the dictionary string "sun.png" itself, stored in mergedAttributes
        // under the icon's key.
        assertEquals("sun.png", frame.mergedAttributes.get("icon").get(100));
        assertEquals(Color.YELLOW, pixel(icon.firstView));
    }

    @Test
    public void memorialDigitsSunriseAndAvatar() throws IOException {
        png("d.png", 4, 4, Color.RED);
        ImageElement[] digits = new ImageElement[3];
        String[] keys = {"memorialDay1", "memorialDay2", "memorialDayToday"};
        WaterMarkDictionary dict = WaterMarkDictionary.getInstance();
        // All three digit elements start at width 10 with logic value "1".
        for (int i = 0; i < keys.length; i++) {
            digits[i] = image(frame, keys[i], 100, "d.png");
            geometry(digits[i], 0, 0, 10, 10);
            dict.putLogicData(keys[i], "1");
        }
        ImageElement sun = image(frame, "sunrise_Icon", 100, "d.png");
        geometry(sun, 1, 2, 10, 10);
        // These moved values replace the sunrise icon's own x 1, y 2: 40 + 20 = 60 and 50 + 30 =
        // 80.
        dict.putLogicData("sunrizeset_moved_x", "40");
        dict.putLogicData("sunrizeset_moved_y", "50");
        // The avatar path comes as the logic value, an sdcard file, and shows as a circle.
        File avatarFile = new File(Environment.getExternalStorageDirectory(), "avatar.png");
        avatarFile.getParentFile().mkdirs();
        Bitmap square = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(avatarFile)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageElement avatar = image(frame, "profileAvatarCircle", 100, "nil");
        geometry(avatar, 0, 0, 6, 6);
        dict.putLogicData("profileAvatarCircle", avatarFile.getPath());

        dict.putLogicData("anniversary_day_digits", "2");
        dict.putLogicData("anniversary_day_count", "12");
        layout(0, true, 0);
        // With a count of 12 and 2 digits, only memorialDay1 keeps its width of 10; memorialDay2
        // and memorialDayToday are laid out 0 wide.
        assertEquals(10, lp(digits[0].firstView).width);
        assertEquals(0, lp(digits[1].firstView).width);
        assertEquals(0, lp(digits[2].firstView).width);
        assertEquals(60, lp(sun.firstView).leftMargin);
        assertEquals(80, lp(sun.firstView).topMargin);
        Bitmap circle = ((BitmapDrawable) avatar.firstView.getDrawable()).getBitmap();
        // The 40 by 30 source becomes a circle the size of its shorter side, 30, opaque at the
        // centre (15, 15) and clear at the corner (0, 0).
        assertEquals(30, circle.getWidth());
        assertEquals(Color.RED, circle.getPixel(15, 15));
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));

        // On the day itself only memorialDayToday shows; the baby frame keeps every digit.
        dict.putLogicData("anniversary_day_count", "0");
        frame.invalidateChildren();
        layout(0, true, 0);
        assertEquals(0, lp(digits[0].firstView).width);
        assertEquals(10, lp(digits[2].firstView).width);
        frame.sid = "babymemorialDay";
        frame.invalidateChildren();
        layout(0, true, 0);
        assertEquals(10, lp(digits[0].firstView).width);
        assertEquals(10, lp(digits[1].firstView).width);
    }

    @Test
    public void faceExpressionPutsTemplateOnEachFace() throws IOException {
        png("hat.png", 4, 4, Color.RED);
        frame.effectType = "dynamicFaceExpression";
        // The effect type is stored for this sid with a cap of two faces, which is why only two of
        // the three faces below get a hat.
        CountStore.getInstance().setStoredValue(frame.sid, "dynamicFaceExpression");
        CountStore.getInstance().setMaxFaceCount(frame.sid, 2);
        WaterMarkDomData dom = new WaterMarkDomData();
        dom.dynamicImageParm = new DynamicImageParam("hat");
        WaterMarkManager.getInstance().getDomStore().putDomData(frame.sid, dom);
        // Hats are scaled by each face's width over this 100; the template region -10, -20, 60 by
        // 30 is placed from the face's corner.
        SizeManager.getInstance().templateFaceWidth = 100;
        SizeManager.getInstance().setFaceTemplates(frame.sid, new ArrayList<FaceTemplate>(Arrays.asList(
                new FaceTemplate("hat.png", new FaceTemplate.Region(-10, -20, 60, 30)))));
        SizeManager.getInstance().setFaceNodes(new QQFaceNode[] {new QQFaceNode(0, 0, 10, 10, 0)});
        // The first layout uses one face; the second replaces its hat rather than adding to it,
        // leaving two children.
        layout(0, true, 0);
        // a later refresh with more faces replaces the hats
        SizeManager.getInstance().setFaceNodes(new QQFaceNode[] {new QQFaceNode(100, 200, 50, 50, 15),
                new QQFaceNode(300, 100, 200, 200, 0), new QQFaceNode(0, 0, 10, 10, 0)});
        layout(0, true, 0);

        assertEquals(2, frame.getChildren().size());
        DynamicImageElement first = (DynamicImageElement) frame.getChildren().get(0);
        // Generated elements are keyed by template name plus face index.
        assertEquals("hat0", first.keyName);
        assertEquals(10, first.tag.type);
        assertTrue(first.firstView instanceof DynamicImageView);
        // Scaled by face width / template face width: 0.5 for the first face, 2 for the second.
        RelativeLayout.LayoutParams params = lp(first.firstView);
        // Worked: face 1 is 50 wide, so scale 0.5; left 100 + (-10 × 0.5) + 20 = 115, top 200 +
        // (-20 × 0.5) + 30 = 220, size 60 × 0.5 = 30 by 30 × 0.5 = 15, rotation 15 taken from the
        // node.
        assertEquals(100 - 5 + 20, params.leftMargin);
        assertEquals(200 - 10 + 30, params.topMargin);
        assertEquals(30, params.width);
        assertEquals(15, params.height);
        assertEquals(15f, first.firstView.getRotation(), 0f);
        assertEquals(Color.RED, pixel(first.firstView));
        assertEquals(first.tag, first.secondView.getTag());
        params = lp(frame.getChildren().get(1).firstView);
        // Face 2 is 200 wide, so scale 2: left 300 - 20 + 20 = 300, width 60 × 2 = 120.
        assertEquals(300 - 20 + 20, params.leftMargin);
        assertEquals(120, params.width);

        // removeFaceElements drops the generated hats, emptying the frame again.
        frame.removeFaceElements();
        assertEquals(0, frame.getChildren().size());
    }

    @Test
    public void fullScreenNeedsTwoFacesAndDrawsThem() {
        frame.effectType = "dynamicFullScreenCharm";
        QQFaceNode face = new QQFaceNode(50, 60, 40, 40, 0);
        SizeManager.getInstance().setFaceNodes(new QQFaceNode[] {face});
        layout(0, true, 0);
        // One face is too few for the full-screen effect, so no element is made.
        assertEquals(0, frame.getChildren().size());

        QQFaceNode[] faces = {face, new QQFaceNode(250, 60, 40, 40, 0)};
        SizeManager.getInstance().setFaceNodes(faces);
        layout(0, true, 0);
        NodeElement element = frame.getChildren().get(0);
        // A further layout with the same faces builds a new element in place of the old one, and
        // root still holds only one full-screen view.
        layout(0, true, 0);
        assertEquals(1, frame.getChildren().size());
        assertNotSame(element, frame.getChildren().get(0));
        int views = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            views += root.getChildAt(i) instanceof DynamicFullScreenView ? 1 : 0;
        }
        assertEquals(1, views);
        DynamicFullScreenView view = (DynamicFullScreenView) frame.getChildren().get(0).firstView;
        // The view is sized to fill its parent rather than to any face box.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);

        // A face's frame at its place, mirrored when flipped, turned about the centre at 90.
        view.setFaces(faces, 0, false, 0);
        assertEquals(Color.YELLOW, draw(view).getPixel(50, 80));
        view.setFaces(faces, 0, true, 0);
        Bitmap flipped = draw(view);
        // Flipped, x is mirrored across the 400 px canvas: 400 - 50 = 350, and the original spot
        // is left empty.
        assertEquals(Color.YELLOW, flipped.getPixel(350, 80));
        assertEquals(0, Color.alpha(flipped.getPixel(50, 80)));
        view.setFaces(faces, 90, false, 0);
        // Turned 90 about the centre (200, 200), the point (50, 80) lands at (400 - 80, 50) =
        // (320, 50).
        assertEquals(Color.YELLOW, draw(view).getPixel(320, 50));
    }

    @Test
    public void stickerMapsLogicValueToItemFile() throws IOException {
        png("plain.png", 4, 4, Color.BLACK);
        png("sad.png", 4, 4, Color.BLUE);
        // Items map logic values to files; only sad.png is written, smile.png never is.
        SizeManager.getInstance().setItems(frame.sid, new ArrayList<DatabaseItem>(Arrays.asList(
                new DatabaseItem("smile", "smile.png"), new DatabaseItem("sad", "sad.png"))));
        DynamicImageElement sticker = new DynamicImageElement(0);
        sticker.keyName = "sticker";
        sticker.extras.put(100, "plain.png");
        sticker.extras.put(9, 10);
        sticker.extras.put(10, 10);
        sticker.parent = frame;
        frame.addChild(sticker);
        WaterMarkDictionary.getInstance().putLogicData("sticker", "frown");
        // "frown" has no item, so the sticker keeps plain.png and shows black.
        layout(0, true, 0);
        assertEquals(Color.BLACK, pixel(sticker.firstView));
        WaterMarkDictionary.getInstance().putLogicData("sticker", "sad");
        layout(0, true, 0);
        // "sad" has an item, so its file sad.png replaces the default.
        assertEquals(Color.BLUE, pixel(sticker.firstView));
    }

    // -- helpers

    private void layout(int orientation, boolean vertical, int original) {
        // Order matters: mergeLogic copies dictionary values into merged attributes, refresh marks
        // changed elements dirty, and layout2 then places views in root.
        frame.mergeLogic();
        frame.refresh();
        frame.layout2(root, orientation, vertical, original, context);
    }

    /**
     * attrs is read as key, value pairs with Integer keys; an odd count or a non-Integer key
     * throws. The element is linked both ways, by its parent field and the parent's child list.
     */
    private ImageElement image(NodeElement parent, String key, Object... attrs) {
        ImageElement element = new ImageElement();
        element.keyName = key;
        for (int i = 0; i < attrs.length; i += 2) {
            element.extras.put((Integer) attrs[i], attrs[i + 1]);
        }
        element.parent = parent;
        parent.addChild(element);
        return element;
    }

    /**
     * Keys 7 to 10 hold x, y, width and height; every box expectation in these tests rests on
     * this.
     */
    private static void geometry(NodeElement element, int x, int y, int w, int h) {
        element.extras.put(7, x);
        element.extras.put(8, y);
        element.extras.put(9, w);
        element.extras.put(10, h);
    }

    /**
     * Returns only the file name; the file lands in dir, which is the frame's resourceDir.
     */
    private String png(String name, int w, int h, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(name, bitmap);
    }

    /** A 12x12 .9.png: stretch marks at 4-7 on both axes, content from x 2-9 and y 3-8. */
    private String ninePatch(String name) throws IOException {
        // The loop runs 1 to 10, so each border line leaves its corner pixels untouched and the
        // inner 10 by 10 stays white.
        Bitmap bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int i = 1; i < 11; i++) {
            bitmap.setPixel(i, 0, i >= 4 && i <= 7 ? Color.BLACK : Color.TRANSPARENT);
            bitmap.setPixel(0, i, i >= 4 && i <= 7 ? Color.BLACK : Color.TRANSPARENT);
            bitmap.setPixel(i, 11, i >= 2 && i <= 9 ? Color.BLACK : Color.TRANSPARENT);
            bitmap.setPixel(11, i, i >= 3 && i <= 8 ? Color.BLACK : Color.TRANSPARENT);
        }
        return save(name, bitmap);
    }

    private String save(String name, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return name;
    }

    /**
     * Every view that layout2 adds is expected to carry RelativeLayout params; the cast fails
     * otherwise.
     */
    private static RelativeLayout.LayoutParams lp(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    private static void assertBox(View view, int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = lp(view);
        assertEquals("left", left, params.leftMargin);
        assertEquals("top", top, params.topMargin);
        assertEquals("width", width, params.width);
        assertEquals("height", height, params.height);
    }

    /**
     * Measures and lays out at exactly 400 by 400 before drawing, so the coordinates in assertions
     * are canvas pixels.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads the top-left pixel, which for these one-colour test images is their colour; throws if
     * the drawable is not a BitmapDrawable.
     */
    private static int pixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Returns the click listener Robolectric recorded on the view.
     */
    private static View.OnClickListener shadowOf(View view) {
        return org.robolectric.Shadows.shadowOf(view).getOnClickListener();
    }
}
