/*
 * Checks that the native image filters are loaded and work in place. Every single-argument native
 * method of ImageFilterNative is found by reflection, run on a solid 3x2 bitmap and must change a
 * pixel; then the grey filter's output and the two-bitmap blend are checked by value.
 */
package com.tencent.qpik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** The app's start loads the native filters; each changes the pixels of the bitmap passed in. */
@RunWith(RobolectricTestRunner.class)
public class ImageFilterNativeTest {

    /**
     * A 3x2 ARGB bitmap filled with one opaque colour, so any changed pixel shows the filter ran.
     */
    private static Bitmap filled(int color) {
        Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    @Test
    public void everyFilterChangesThePixels() throws Exception {
        int filters = 0;
        for (Method m : ImageFilterNative.class.getDeclaredMethods()) {
            // Only native methods taking one argument are treated as in-place filters; IFDream
            // takes two and is tested separately.
            if (Modifier.isNative(m.getModifiers()) && m.getParameterCount() == 1) {
                Bitmap bmp = filled(0xFF336699);
                // A null receiver works because these methods are static.
                m.invoke(null, bmp);
                assertNotEquals(m.getName(), 0xFF336699, bmp.getPixel(2, 1));
                filters++;
            }
        }
        // The count guards against filters being added or removed without this test noticing.
        assertEquals(34, filters);

        Bitmap grey = filled(0xFF336699);
        ImageFilterNative.IFGray(grey);
        int c = grey.getPixel(0, 0);
        assertEquals(0xFF, c >>> 24);
        // A grey pixel is fully opaque and has equal red, green and blue channels.
        assertEquals((c >> 16) & 0xFF, c & 0xFF);
        assertEquals((c >> 8) & 0xFF, c & 0xFF);
    }

    @Test
    public void dreamBlendsTheSecondBitmapIntoTheFirst() {
        Bitmap image = filled(0xFF000000);
        // image2 is 2x1 and so covers only the top-left two pixels of the 3x2 image.
        Bitmap image2 = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image2.eraseColor(0xFFFFFFFF);
        ImageFilterNative.IFDream(image, image2);
        // Blending black 0x00 with white 0xFF gives 0x7F in each channel, roughly half of 255, at
        // a pixel image2 covers; pixels outside it stay black, and image2 is left unchanged.
        assertEquals(0xFF7F7F7F, image.getPixel(1, 0));
        assertEquals(0xFF000000, image.getPixel(2, 0)); // outside image2
        assertEquals(0xFF000000, image.getPixel(0, 1));
        assertEquals(0xFFFFFFFF, image2.getPixel(0, 0));
    }
}
