/*
 * Exercises TextElement drawing through a real FrameElement. Each test builds text elements from
 * extras maps, runs mergeLogic, refresh and layout2 into a RelativeLayout, and reads the resulting
 * bitmap, its layout margins and the element's textValue. The helpers put every element under one
 * frame with a fixed offset, fill defaults only where a test left a key unset, and count drawn
 * pixels so that style effects can be compared as numbers. WaterMarkDictionary and GlobalConfig
 * are shared singletons, so setUp gives GlobalConfig a fresh activity and clears the dictionary
 * before each test.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.font.FontManager;
import com.tencent.zebra.util.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextElementTest {
    private Activity activity;
    private RelativeLayout root;
    private FrameElement frame;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalConfig.setContext(activity);
        // Clears logic data that earlier tests put in the singleton, so a key's value comes only
        // from this test.
        WaterMarkDictionary.getInstance().release();
        root = new RelativeLayout(activity);
        frame = new FrameElement();
        frame.sid = "sid";
        // With these, a child placed at (10, 20) lands at margins (15, 27) in portrait.
        frame.extras.put(7, 5); // the frame's offset, portrait
        frame.extras.put(8, 7);
    }

    /** A text element under the frame, its extras given as key, value pairs. */
    private TextElement text(String keyName, Object... extras) {
        // The value holder gets the same key name, and the element joins the frame here, so every
        // element created is drawn by the next show().
        TextElement te = new TextElement();
        te.keyName = keyName;
        te.valueHolder = new ElementTag();
        te.valueHolder.keyName = keyName;
        for (int i = 0; i < extras.length; i += 2) {
            te.extras.put((Integer) extras[i], extras[i + 1]);
        }
        te.parent = frame;
        frame.addChild(te);
        return te;
    }

    /** A stroke text at (10, 20) in a w x h box, 20 px. */
    private TextElement box(String content, int w, int h, Object... extras) {
        // "k" plus the child count keeps keys unique within the frame, so elements don't share a
        // value.
        TextElement te = text("k" + frame.getChildren().size(), extras);
        Object[] common = {300, content, 7, 10, 8, 20, 9, w, 10, h, 305, 20, 304, Color.BLACK};
        for (int i = 0; i < common.length; i += 2) {
            // Defaults fill only the keys the caller didn't set, so passed extras override them,
            // such as the 20 px at 305.
            if (te.extras.get((Integer) common[i]) == null) {
                te.extras.put((Integer) common[i], common[i + 1]);
            }
        }
        return te;
    }

    private void show(boolean visible, int orientation) {
        // The order matters: logic is merged before refresh reads values, and layout2 draws what
        // refresh produced.
        frame.mergeLogic();
        frame.refresh();
        frame.layout2(root, 0, visible, orientation, activity);
    }

    private void show() {
        show(true, 0);
    }

    private static Bitmap bitmap(TextElement te) {
        return ((BitmapDrawable) te.firstView.getDrawable()).getBitmap();
    }

    /** The pixels drawn at all, or of one colour. */
    private static int ink(TextElement te) {
        // A colour of 0 counts any pixel with some alpha; other colours are matched exactly.
        return count(bitmap(te), 0);
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                n += (color == 0 ? Color.alpha(p) > 0 : p == color) ? 1 : 0;
            }
        }
        return n;
    }

    private static RelativeLayout.LayoutParams lp(View v) {
        return (RelativeLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void eachStyleDrawsItsTextAtItsPlaceWithItsClickView() {
        String[] types = {"circleLabel", "verticalText", "lunarCalendarText", "stamptext", "speedPlateLabel",
                "propertyText", "text"};
        TextElement[] tes = new TextElement[types.length];
        for (int i = 0; i < types.length; i++) {
            // Even indexes set key 2 to 1, which the assertions below tie to a click view; odd
            // ones leave it at 0 and get none.
            tes[i] = text("k" + i, 1, types[i], 300, "Ab 12", 2, i % 2 == 0 ? 1 : 0, 7, 10, 8, 20, 9, 120, 10, 60,
                    304, Color.RED, 305, 20, 11, 3, 12, 3, 13, 3, 14, 3);
        }
        // Only the propertyText element gets an ElementConfig, at property 0.
        tes[5].properties.put(0, new ElementConfig());
        show();
        for (int i = 0; i < types.length; i++) {
            TextElement te = tes[i];
            assertTrue(types[i], ink(te) > 0);
            assertSame(root, te.firstView.getParent());
            // The frame offset (5, 7) plus the position (10, 20) gives margins 15 and 27 for every
            // style.
            assertEquals(types[i], 15, lp(te.firstView).leftMargin);
            assertEquals(types[i], 27, lp(te.firstView).topMargin);
            if (i % 2 == 0) {
                // With extras 11 to 14 all at 3, the click view starts 3 px up and to the left of
                // the text and is 6 px wider.
                assertEquals(12, lp(te.secondView).leftMargin);
                assertEquals(24, lp(te.secondView).topMargin);
                assertEquals(lp(te.firstView).width + 6, lp(te.secondView).width);
                // The click view's tag is the value holder, which is what a tap hands to the
                // editor.
                assertSame(te.valueHolder, te.secondView.getTag());
                assertTrue(te.secondView.hasOnClickListeners());
            } else {
                assertNull(te.secondView);
            }
        }
    }

    @Test
    public void strokeTextCutsAndBreaksItsText() {
        // Key 320 limits the length including the ellipsis, so 5 gives four letters plus the
        // ellipsis; 1005 keeps the first five letters and adds no ellipsis.
        TextElement maxLength = box("abcdefgh", 400, 40, 320, 5);
        TextElement keepBegin = box("abcdefgh", 400, 40, 320, 1005);
        // Sixteen letters at 20 px don't fit 60 px, so the text is cut with an ellipsis and the
        // bitmap stays within the box width.
        TextElement ellipsis = box("abcdefghijklmnop", 60, 40);
        // With 322 at 0 the text is broken into lines, four letters each in 100 px as the
        // assertion shows.
        TextElement breaks = box("abcdefghij", 100, 40, 322, 0);
        TextElement lyric = box("abcdefg\nxyz\nlast", 100, 40, 322, 2);
        // The lyricString key changes the break: the first source line is kept and broken as
        // "abcd" and "efg", and "xyz" and "last" are dropped.
        lyric.keyName = "lyricString";
        // Key 317 with "upper" capitalises every letter, and with "capital" only the first letter
        // of each word.
        TextElement upper = box("ab cd", 400, 40, 317, "upper");
        TextElement capital = box("ab cd", 400, 40, 317, "capital");
        show();
        assertEquals("AB CD", upper.textValue);
        assertEquals("Ab Cd", capital.textValue);
        assertEquals("abcd\u2026", maxLength.textValue);
        assertEquals("abcde", keepBegin.textValue);
        assertTrue(ellipsis.textValue.endsWith("\u2026") && ellipsis.textValue.length() < 16);
        assertTrue(bitmap(ellipsis).getWidth() <= 60);
        assertEquals("abcd\nefgh\nij", breaks.textValue);
        assertEquals("abcd\nefg\n", lyric.textValue);
    }

    @Test
    public void strokeTextFitsItsSizeToTheBox() {
        // Size 100 shrinks until the text fits the 20 px box height, while a 200 px box lets it
        // stay above 100 px.
        TextElement fitted = box("abc", 400, 20, 305, 100);
        TextElement roomy = box("abc", 400, 200, 305, 100);
        // Key 306 bounds the shrinking: at 5 the text shrinks onto one line within 30 px, while at
        // 30 it stops shrinking and the line breaks instead.
        TextElement shrunk = box("abcdefghijkl", 100, 30, 322, 0, 305, 40, 306, 5);
        TextElement floor = box("abcdefghijkl", 100, 30, 322, 0, 305, 40, 306, 30);
        // landscape: the limit grows by the width ratio, 4 * 200 / 100
        TextElement land = box("abcdefghij", 100, 40, 320, 4, 3, 10, 4, 20, 5, 200, 6, 40);
        show();
        assertTrue(bitmap(fitted).getHeight() < 30);
        assertTrue(bitmap(roomy).getHeight() > 100);
        assertFalse(shrunk.textValue.contains("\n"));
        assertTrue(bitmap(shrunk).getHeight() <= 30);
        assertTrue(floor.textValue.contains("\n"));
        show(false, 1);
        // The limit 4 * 200 / 100 = 8 keeps seven letters plus the ellipsis.
        assertEquals("abcdefg\u2026", land.textValue);
    }

    @Test
    public void strokeTextStyles() {
        // Height 0 lets longText grow with its lines; twoLines and threeLines differ only in key
        // 322, 2 against 3, and the taller bitmap goes with 3.
        TextElement oneLine = box("aa", 80, 0, 1, "longText", 322, 2);
        TextElement twoLines = box("aa bb cc dd ee ff gg", 80, 0, 1, "longText", 322, 2);
        TextElement threeLines = box("aa bb cc dd ee ff gg", 80, 0, 1, "longText", 322, 3);
        TextElement plain = box("Hello", 400, 40);
        TextElement bold = box("Hello", 400, 40, 318, true);
        TextElement italic = box("Hello", 400, 40, 319, true);
        TextElement cut = box("abcdef", 400, 40, 320, 4);
        TextElement framed = box("abcdef", 400, 40, 320, 4, 328, "<<", 329, ">>");
        TextElement stroked = box("Hello", 400, 40, 311, 4f, 312, Color.RED);
        TextElement spaced = box("Hello", 300, 50, 325, 10f);
        // A box only 5 px wide still yields a drawn bitmap rather than an empty one.
        TextElement narrow = box("abcdefgh", 5, 0, 1, "longText", 322, 2);
        show();
        assertTrue(ink(narrow) > 0);
        assertTrue(count(bitmap(stroked), Color.RED) > 0 && count(bitmap(plain), Color.RED) == 0);
        // With key 325 set, the bitmap is exactly the 300x50 box.
        assertEquals(300, bitmap(spaced).getWidth());
        assertEquals(50, bitmap(spaced).getHeight());
        assertTrue(bitmap(oneLine).getHeight() < bitmap(twoLines).getHeight());
        assertTrue(bitmap(twoLines).getHeight() < bitmap(threeLines).getHeight());
        assertTrue(ink(bold) > ink(plain));
        assertFalse(bitmap(italic).sameAs(bitmap(plain)));
        // The framing strings at 328 and 329 stay out of the text value, which is cut to three
        // letters and an ellipsis under the limit 4, yet they widen the bitmap beyond the unframed
        // one.
        assertEquals("abc\u2026", framed.textValue);
        assertTrue(bitmap(framed).getWidth() > bitmap(cut).getWidth());
    }

    @Test
    public void fontsComeByName() throws Exception {
        // "mine" downloaded into the font folder (a serif), "ygymini" shipped in the assets (a sans)
        File file = new File(FontManager.getFontPath("mine"));
        // The font folder may not exist yet, so it is created before the shipped asset is copied
        // in as the downloaded font "mine".
        file.getParentFile().mkdirs();
        try (InputStream in = activity.getAssets().open("fonts/fzlbmini.ttf")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Passing a full path to getFontPath returns that path unchanged.
        assertEquals(file.getPath(), FontManager.getFontPath(FontManager.getFontPath("mine")));
        // The preferred font name is stored under tag_font_name, and key 415 at "YES" makes an
        // element use it, as preferred matching downloaded shows.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("tag_font_name", "mine").commit();
        TextElement plain = box("Hello", 400, 40);
        TextElement downloaded = box("Hello", 400, 40, 313, "mine");
        TextElement shipped = box("Hello", 400, 40, 313, "ygymini");
        TextElement preferred = box("Hello", 400, 40, 415, "YES");
        TextElement missing = box("Hello", 400, 40, 313, "nofont");
        // A circle label naming "mine" draws the same as one naming no font, so without a name it
        // takes the preferred font.
        TextElement circle = text("c", 1, "circleLabel", 300, "Hello", 9, 120, 10, 60, 304, Color.RED, 313, "mine");
        TextElement circlePreferred = text("d", 1, "circleLabel", 300, "Hello", 9, 120, 10, 60, 304, Color.RED);
        show();
        assertTrue(bitmap(circle).sameAs(bitmap(circlePreferred)));
        assertFalse(bitmap(downloaded).sameAs(bitmap(plain)));
        assertFalse(bitmap(shipped).sameAs(bitmap(downloaded)));
        assertTrue(bitmap(preferred).sameAs(bitmap(downloaded)));
        // An unknown font name falls back to the default typeface and draws the same as plain.
        assertTrue(bitmap(missing).sameAs(bitmap(plain)));
    }

    @Test
    public void strokeTextAnchorsAtItsOrigin() {
        TextElement rightBottom = box("abc", 200, 60, 302, "right", 303, "bottom");
        TextElement centerCenter = box("abc", 200, 60, 302, "center", 303, "center");
        TextElement leftBottom = box("abc", 200, 60, 302, "left", 303, "bottom");
        show();
        for (TextElement te : new TextElement[] {rightBottom, centerCenter, leftBottom}) {
            // Each view is sized to its drawable, so the margins alone place it in the box.
            assertEquals(te.firstView.getDrawable().getIntrinsicWidth(), lp(te.firstView).width);
        }
        int w = lp(rightBottom.firstView).width;
        int h = lp(rightBottom.firstView).height;
        assertTrue(w < 200 && h < 60);
        // Right and bottom anchors push the text to the box's far edges: left 15 + 200 - w, top 27
        // + 60 - h.
        assertEquals(15 + 200 - w, lp(rightBottom.firstView).leftMargin);
        assertEquals(27 + 60 - h, lp(rightBottom.firstView).topMargin);
        assertEquals(15 + (200 - w) / 2, lp(centerCenter.firstView).leftMargin);
        // The centre anchors centre horizontally in the box, but vertically on the origin itself,
        // top 27 - h / 2.
        assertEquals(27 - h / 2, lp(centerCenter.firstView).topMargin);
        assertEquals(15, lp(leftBottom.firstView).leftMargin);
        assertEquals(27 + 60 - h, lp(leftBottom.firstView).topMargin);
    }

    @Test
    public void refreshTakesTheTextFromTheStrongestSource() {
        TextElement te = text("weather", 300, "Default");
        frame.mergeLogic();
        // With no saved word and no logic value, the default content from key 300 is used.
        te.refresh();
        assertEquals("Default", te.valueHolder.value);
        // A word saved in GlobalConfig beats the default.
        GlobalConfig.setCostomizeWatermarkWords("weather", "Saved");
        te.refresh();
        assertEquals("Saved", te.valueHolder.value);
        // The logic value "null" counts as missing and brings back the default, even over the
        // saved word.
        WaterMarkDictionary.getInstance().putLogicData("weather", "null");
        te.refresh();
        assertEquals("Default", te.valueHolder.value);
        // Logic data wins when present, and everything from the _$SUF$_ marker on is dropped,
        // leaving "Sunny".
        WaterMarkDictionary.getInstance().putLogicData("weather", "Sunny_$SUF$_42");
        show();
        assertEquals("Sunny", te.valueHolder.value);
        assertEquals("Sunny", te.textValue);
        // an unchanged text leaves the element clean
        te.refresh();
        // dirty stays false when refresh finds the same text, and turns true once the value
        // changes.
        assertFalse(te.dirty);
        WaterMarkDictionary.getInstance().putLogicData("weather", "Rain");
        te.refresh();
        assertTrue(te.dirty);
    }

    @Test
    public void ultravioletPicksTheColourBand() {
        TextElement te = box("", 200, 40);
        te.keyName = "ultraviolet";
        // Six values from 11 down to -1, each expected to pick the colour at the same index of
        // colors.
        String[] values = {"11", "8", "6", "3", "1", "-1"};
        int[] colors = {-3407361, -2086400, -102125, -1326592, -7019766, -1};
        for (int i = 0; i < values.length; i++) {
            WaterMarkDictionary.getInstance().putLogicData("ultraviolet", values[i]);
            show();
            assertEquals(values[i], colors[i], te.textColor);
        }
        // After the last value, -1, the text shows "-".
        assertEquals("-", te.textValue);
    }

    @Test
    public void tapOnATextEditsIt() {
        // Key 2 at 1 gives the element a click view, and tapping it opens the edit dialog.
        TextElement te = box("Hello", 300, 60, 2, 1);
        show();
        Bitmap before = bitmap(te);
        te.secondView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
        assertEquals("Hello", edit.getText().toString());
        edit.setText("Good morning");
        // Confirming stores the edited text and closes the dialog; the next show redraws it.
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        show();
        assertEquals("Good morning", te.textValue);
        // the longer text is drawn whole: as wide as a fresh element draws it
        Bitmap after = bitmap(te);
        TextElement fresh = box("Good morning", 300, 60, 2, 1);
        show();
        assertTrue(after.getWidth() > before.getWidth());
        // The edited text is drawn as wide as a fresh element with the same content, so no cut
        // from the old width remains.
        assertEquals(bitmap(fresh).getWidth(), after.getWidth());
    }
}
