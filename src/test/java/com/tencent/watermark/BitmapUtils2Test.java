/*
 * Checks the BitmapUtils2 helpers under Robolectric with native graphics: unit conversion, finding
 * a photo's file path from a file Uri, a media Uri or a document Uri, rotating, scaling, cropping
 * and sampled decoding. Media stands in for the media store. It is registered under
 * MediaStore.AUTHORITY and answers every query with the path held in the static mediaPath, so each
 * lookup case is chosen by the id in the Uri and by whether that path names a real file. Most
 * bitmaps are one colour with a marked pixel or row, so where that mark ends up shows how the code
 * scaled, rotated or cropped.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtils2Test {

    /**
     * Set by the test before any lookup; Media reads it on each query, so changing it changes the
     * next answer.
     */
    static String mediaPath;

    /** The media store: id 0 has no row, any other id is {@link #mediaPath}. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns a single DATA column. The id comes from the first selection argument when the
         * caller passes any, otherwise from the Uri's last segment, and "0" yields an empty
         * cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            String id = args != null ? args[0] : uri.getLastPathSegment();
            if (!id.equals("0")) {
                c.addRow(new Object[]{mediaPath});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    private static Bitmap filled(int w, int h, int color) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    @Test
    public void dipRoundsAndSpTruncates() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The expected values fit a scale of 1: dipToPx rounds 10.6 up to 11, while spToPx drops
        // the fraction to leave 10.
        assertEquals(11, BitmapUtils2.dipToPx(activity, 10.6f));
        assertEquals(10f, BitmapUtils2.spToPx(activity, 10.6f), 0f);
    }

    @Test
    public void photoPathFromAFileUriOrTheMediaStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file is written before the lookups, because the final case shows that a path naming
        // no file gives null.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            filled(8, 6, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mediaPath = photo.getPath();

        assertEquals(mediaPath, BitmapUtils2.getPhotoPath(activity, Uri.fromFile(photo)));
        Uri media = Uri.parse("content://media/external/images/media/7");
        // A media Uri is resolved through the registered provider using its id, 7.
        assertEquals(mediaPath, BitmapUtils2.getPhotoPath(activity, media));
        assertNull(BitmapUtils2.resolveUriPath(activity, Uri.parse("content://media/external/images/media/0")));
        // a document Uri is looked up by the id after its last colon
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image:7");
        // The document id "image:7" is looked up as 7, which the provider answers with mediaPath.
        assertEquals(mediaPath, BitmapUtils2.resolveUriPath(activity, document));
        mediaPath = "/nowhere.jpg";
        // The row still exists but its path names no file, so getPhotoPath gives null.
        assertNull(BitmapUtils2.getPhotoPath(activity, media));
    }

    @Test
    public void transformBitmapRotates() {
        Bitmap src = filled(40, 20, Color.BLUE);
        src.setPixel(0, 0, Color.RED);
        assertNull(BitmapUtils2.transformBitmap(null, 90));
        // Zero degrees returns the same instance rather than a copy.
        assertSame(src, BitmapUtils2.transformBitmap(src, 0));
        Bitmap turned = BitmapUtils2.transformBitmap(src, 90);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // Turning 40x20 by 90 degrees clockwise moves the top-left red pixel to the top-right
        // corner (19, 0) of the 20x40 result.
        assertEquals(Color.RED, turned.getPixel(19, 0));
        assertEquals(Color.BLUE, turned.getPixel(0, 39));
    }

    @Test
    public void scaleAndCropKeepsEqualRatiosOrCovers() {
        // An equal aspect ratio is a plain scale: 400x300 halves to 200x150, with colour up to the
        // last pixel.
        Bitmap equal = BitmapUtils2.scaleAndCrop(filled(400, 300, Color.RED), 200, 150);
        assertEquals(200, equal.getWidth());
        assertEquals(150, equal.getHeight());
        assertEquals(Color.RED, equal.getPixel(199, 149));
        // both smaller, same orientation: covered too (200x150, cropped)
        Bitmap fit = BitmapUtils2.scaleAndCrop(filled(400, 300, Color.RED), 200, 100);
        assertEquals(200, fit.getWidth());
        assertEquals(100, fit.getHeight());
        assertEquals(Color.RED, fit.getPixel(199, 50));
        // a square target is covered
        Bitmap square = BitmapUtils2.scaleAndCrop(filled(400, 300, Color.RED), 100, 100);
        assertEquals(Color.RED, square.getPixel(99, 99));
        // a larger target is covered and the source centred vertically
        Bitmap src = filled(100, 50, Color.RED);
        for (int x = 0; x < 100; x++) {
            src.setPixel(x, 0, Color.BLUE);
        }
        // Covering 400x100 from 100x50 takes the factor 4, giving 400x200; centring drops 50 rows
        // at the top, including the rows made from the blue line, so row 0 is red.
        Bitmap cover = BitmapUtils2.scaleAndCrop(src, 400, 100);
        assertEquals(400, cover.getWidth());
        assertEquals(100, cover.getHeight());
        assertEquals(Color.RED, cover.getPixel(200, 0));
        assertEquals(Color.RED, cover.getPixel(399, 99));
    }

    @Test
    public void cropCenter2CentresBothAxes() {
        Bitmap portrait = filled(20, 40, Color.RED);
        // The last argument decides recycling: false leaves the source usable, true recycles it.
        Bitmap crop = BitmapUtils2.cropCenter2(portrait, 40, 40, false);
        assertFalse(portrait.isRecycled());
        // A 20x40 portrait centred in a 40x40 target spans x 10 to 29, leaving transparent (0)
        // columns on each side.
        assertEquals(0, crop.getPixel(5, 20));
        assertEquals(Color.RED, crop.getPixel(15, 20));
        assertEquals(0, crop.getPixel(35, 20));
        Bitmap landscape = filled(40, 20, Color.RED);
        crop = BitmapUtils2.cropCenter2(landscape, 60, 40, true);
        assertTrue(landscape.isRecycled());
        // 40x20 centred in 60x40 spans x 10 to 49 and y 10 to 29, so points outside those ranges
        // are transparent.
        assertEquals(0, crop.getPixel(15, 5));
        assertEquals(0, crop.getPixel(5, 20));
        assertEquals(Color.RED, crop.getPixel(15, 20));
        assertEquals(0, crop.getPixel(55, 20));
        // a narrower target cuts both sides of a landscape source
        Bitmap wide = filled(40, 20, Color.RED);
        wide.setPixel(0, 10, Color.BLUE);
        wide.setPixel(39, 10, Color.BLUE);
        // 40x20 into 20x20 trims 10 columns from each side, removing both blue pixels at x 0 and
        // 39.
        crop = BitmapUtils2.cropCenter2(wide, 20, 20, false);
        assertEquals(Color.RED, crop.getPixel(0, 10));
        assertEquals(Color.RED, crop.getPixel(19, 10));
    }

    @Test
    public void scaleBitmapResizesOrKeepsTheSameInstance() {
        Bitmap src = filled(1000, 750, Color.RED);
        // A factor this close to 1 returns the same instance and leaves it unrecycled, even when
        // recycling is asked for.
        assertSame(src, BitmapUtils2.scaleBitmap(src, 1.0001f, true));
        assertFalse(src.isRecycled());
        Bitmap half = BitmapUtils2.scaleBitmap(src, 0.5f, true);
        assertEquals(500, half.getWidth());
        assertEquals(375, half.getHeight());
        assertEquals(Color.RED, half.getPixel(499, 374));
        // An actual resize recycles the source when the flag is true.
        assertTrue(src.isRecycled());
    }

    @Test
    public void decodeSampledBitmapSamplesAndRotates() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        filled(400, 200, Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] data = jpeg.toByteArray();
        // The 400x200 JPEG comes back halved to 200x100 for a requested size of 100.
        Bitmap upright = BitmapUtils2.decodeSampledBitmap(data, 100, 0, false);
        assertEquals(200, upright.getWidth());
        assertEquals(100, upright.getHeight());
        // With 90 degrees and true, the result is turned to 100x200.
        Bitmap turned = BitmapUtils2.decodeSampledBitmap(data, 100, 90, true);
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // Bytes that aren't an image decode to null rather than throwing.
        assertNull(BitmapUtils2.decodeSampledBitmap("no image".getBytes(), 100, 90, false));
    }

    @Test
    public void inSampleSizeIsAPowerOfTwoUpToEightThenAMultipleOfEight() {
        // A source that already fits needs no reduction, so the sample size is 1.
        assertEquals(1, BitmapUtils2.calculateInSampleSize(1000, 800, 1000, 1000));
        assertEquals(4, BitmapUtils2.calculateInSampleSize(4000, 3000, 1000, 1000));
        assertEquals(8, BitmapUtils2.calculateInSampleSize(8000, 6000, 1000, 1000));
        // Ratios up to 8 round up to a power of two (3 or 4 gives 4, 6 or 8 gives 8); beyond 8
        // they round up to a multiple of 8, so 9 gives 16 and 17 to 20 gives 24.
        assertEquals(16, BitmapUtils2.calculateInSampleSize(9000, 9000, 1000, 1000));
        assertEquals(24, BitmapUtils2.calculateInSampleSize(17000, 20000, 1000, 1000));
    }
}
