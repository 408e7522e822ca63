/*
 * Checks two watermark bitmap builders against real pixels, using Robolectric's native graphics so
 * drawn text and erased colours can be read back. addBottomText is expected to return null for a
 * null picture, recycle the source and return a taller copy with a text band under it.
 * createTextBitmap is expected to size a bitmap from the measured text or from a larger
 * background, and to stretch a nine-patch background around several lines. The count helper turns
 * "text was drawn" into "more than five pixels of the text colour".
 */
package com.tencent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapWatermarkUtilTest {

    private static Bitmap filled(int w, int h, int color) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    /**
     * Counts pixels exactly equal to color in rows top (inclusive) to bottom (exclusive) across
     * the whole width; anti-aliased edges don't match, so callers only ask for a handful.
     */
    private static int count(Bitmap bmp, int color, int top, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                n += bmp.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void addBottomTextDrawsTheTextOnACopy() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(BitmapWatermarkUtil.addBottomText(app, null, "Hi", 20));
        Bitmap src = filled(80, 30, Color.BLUE);
        Bitmap out = BitmapWatermarkUtil.addBottomText(app, src, "Hi", 0);
        // The call recycles the source, so callers may not use src afterwards.
        assertTrue(src.isRecycled());
        assertEquals(80, out.getWidth());
        assertEquals(30 + 40, out.getHeight()); // imagefilter_add_top below the picture
        // The middle of the original 80x30 area keeps its blue, so the picture is copied unchanged
        // above the band.
        assertEquals(Color.BLUE, out.getPixel(40, 15));
        // White pixels in rows 30 and below show the text went into the added band.
        assertTrue(count(out, Color.WHITE, 30, out.getHeight()) > 5);
    }

    @Test
    public void createTextBitmapSizesAndDrawsOneLineOrSeveralOnANinePatch() throws Exception {
        assertNull(BitmapWatermarkUtil.createTextBitmap("", null, false, 20, Color.RED));
        Paint paint = new Paint();
        paint.setTextSize(20);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The expected sizes come from a 20 px Paint's font metrics, with the line height rounded
        // up.
        int th = (int) Math.ceil(fm.descent - fm.ascent);

        Bitmap one = BitmapWatermarkUtil.createTextBitmap("Hello", null, false, 20, Color.RED);
        // One line is its measured width plus 14 px, and its height plus a quarter of that height
        // above and below, by integer division; for a height of 23 that is 23 + 2 * 5 = 33.
        assertEquals((int) paint.measureText("Hello") + 14, one.getWidth());
        assertEquals(th + 2 * (th / 4), one.getHeight());
        assertTrue(count(one, Color.RED, 0, one.getHeight()) > 5);
        // a larger plain background gives its own size
        Bitmap bg = filled(300, 100, Color.GRAY);
        Bitmap big = BitmapWatermarkUtil.createTextBitmap("Hello", bg, false, 20, Color.RED);
        assertEquals(300, big.getWidth());
        assertEquals(100, big.getHeight());
        // Taking the background's size also recycles that background.
        assertTrue(bg.isRecycled());

        Bitmap patch = filled(6, 6, Color.GREEN);
        // The nine-patch chunk setter is not public API, so it is reached by reflection to mark
        // the 6x6 green bitmap as stretchable.
        Method setChunk = Bitmap.class.getDeclaredMethod("setNinePatchChunk", byte[].class);
        setChunk.setAccessible(true);
        setChunk.invoke(patch, (Object) stretchAllChunk());
        Bitmap lines = BitmapWatermarkUtil.createTextBitmap("Hello\nWide second line", patch, true, 20, Color.RED);
        // With several lines the width follows the widest line, and the height holds two line
        // heights and three quarter-height gaps: above, between and below.
        assertEquals((int) paint.measureText("Wide second line") + 14, lines.getWidth());
        assertEquals(2 * th + 3 * (th / 4), lines.getHeight());
        // Green near both corners shows the patch was stretched over the whole bitmap rather than
        // drawn at 6x6.
        assertEquals(Color.GREEN, lines.getPixel(1, 1));
        assertEquals(Color.GREEN, lines.getPixel(lines.getWidth() - 2, lines.getHeight() - 2));
        // one line above the other: text in the top third and in the bottom third
        assertTrue(count(lines, Color.RED, 0, lines.getHeight() / 3) > 5);
        assertTrue(count(lines, Color.RED, lines.getHeight() * 2 / 3, lines.getHeight()) > 5);
    }

    /** A nine-patch chunk whose middle third stretches both ways. */
    private static byte[] stretchAllChunk() {
        // The writes fill the buffer exactly (4 bytes and seven ints, then four ints, then nine
        // ints, 84 bytes in all), so array() holds only written bytes.
        ByteBuffer b = ByteBuffer.allocate(32 + 8 + 8 + 9 * 4).order(ByteOrder.nativeOrder());
        b.put((byte) 0).put((byte) 2).put((byte) 2).put((byte) 9);
        b.putInt(32).putInt(40).putInt(0).putInt(0).putInt(0).putInt(0).putInt(48);
        b.putInt(2).putInt(4).putInt(2).putInt(4);
        for (int i = 0; i < 9; i++) {
            b.putInt(1); // no single colour
        }
        return b.array();
    }
}
