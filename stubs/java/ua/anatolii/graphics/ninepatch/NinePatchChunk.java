/*
 * Stand-in for the ninepatch library's NinePatchChunk (ua.anatolii.graphics.ninepatch), which no
 * reachable registry serves: reads the 9-patch marks of a .9.png bitmap and builds its
 * NinePatchDrawable.
 */
package ua.anatolii.graphics.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class NinePatchChunk {
    private static final int NO_COLOR = 0x00000001;

    /**
     * The bitmap still holds its 1px border: black marks on the top and left edges say where it
     * stretches, on the bottom and right edges where its content goes. The drawable gets the bitmap
     * inside the border.
     */
    public static NinePatchDrawable create9PatchDrawable(Resources res, Bitmap bitmap, String srcName) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Every bitmap is cropped by a 1px border, so a plain image loses its outer pixels and
        // gets no stretch marks; unlike the library, nothing checks first whether the bitmap is a
        // raw 9-patch.
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        int[] xDivs = marks(bitmap, true, 0);
        int[] yDivs = marks(bitmap, false, 0);
        int[] xPad = marks(bitmap, true, h - 1);
        int[] yPad = marks(bitmap, false, w - 1);
        Rect padding = new Rect(xPad.length > 0 ? xPad[0] : 0, yPad.length > 0 ? yPad[0] : 0,
                xPad.length > 0 ? w - 2 - xPad[xPad.length - 1] : 0,
                yPad.length > 0 ? h - 2 - yPad[yPad.length - 1] : 0);
        int colors = (xDivs.length + 1) * (yDivs.length + 1);
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors))
                .order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) colors);
        chunk.putInt(0).putInt(0);
        chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        chunk.putInt(0);
        for (int d : xDivs) {
            chunk.putInt(d);
        }
        for (int d : yDivs) {
            chunk.putInt(d);
        }
        for (int i = 0; i < colors; i++) {
            chunk.putInt(NO_COLOR);
        }
        return new NinePatchDrawable(res, content, chunk.array(), padding, srcName);
    }

    /**
     * Start and end (exclusive) of each run of black marks along a border edge, in the coordinates
     * of the bitmap inside the border. across is the row (horizontal) or column (vertical) read.
     */
    private static int[] marks(Bitmap bitmap, boolean horizontal, int across) {
        int length = (horizontal ? bitmap.getWidth() : bitmap.getHeight()) - 2;
        ArrayList<Integer> divs = new ArrayList<Integer>();
        boolean inRun = false;
        for (int i = 0; i <= length; i++) {
            boolean black = i < length && (horizontal ? bitmap.getPixel(i + 1, across)
                    : bitmap.getPixel(across, i + 1)) == Color.BLACK;
            if (black != inRun) {
                divs.add(i);
                inRun = black;
            }
        }
        int[] result = new int[divs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = divs.get(i);
        }
        return result;
    }
}
