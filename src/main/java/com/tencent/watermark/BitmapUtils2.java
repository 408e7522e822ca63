/*
 * Loads, resolves and reshapes photo bitmaps. It turns a file or content Uri into a readable file
 * path, decodes encoded image bytes at a reduced sample size with optional rotation, and scales,
 * crops or rotates bitmaps by drawing through a Canvas. getPhotoPath chains resolveUriPath with a
 * bounds-only decode, decodeSampledBitmap uses calculateInSampleSize and the matrix form of
 * transformBitmap, and scaleAndCrop chains scaleBitmap into cropCenter2. Most bitmap allocations
 * retry with RGB_565 after an OutOfMemoryError and return null if that also fails. Methods that
 * take a recycle flag recycle their input only after a new bitmap has been drawn.
 */
package com.tencent.watermark;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

import com.tencent.common_sdk.LogUtil;
import com.tencent.zebra.util.log.Logger;

import java.io.File;

public class BitmapUtils2 {

    private static String lastPath = null;

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel: 10dp at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    public static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The converted size is truncated to a whole number before it is returned as a float, so 14sp
     * at a scaled density of 3 gives 42.0.
     */
    public static float spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static void placeholder(String str) {

    }

    /**
     * Pixel bounds of an image file as read by getImageSize; 0x0 marks a decode that threw.
     */
    static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int _width, int _height) {
            width = _width;
            height = _height;
        }
    }

    /**
     * Returns the path only if the file decodes to a positive width and height; otherwise it
     * returns null.
     */
    public static String getPhotoPath(Activity activity, Uri uri) {
        String path = resolveUriPath(activity, uri);
        String retPath = null;

        Log.d("PixDpUtil", "[IsPhotoGetPath] path=" + path);
        if (path != null) {
            // getImageSize returns null for a missing file and 0x0 after an exception, and a file
            // that cannot be decoded reports -1 bounds, so each of these fails the positive-size
            // test and yields null.
            ImageSize imageSize = getImageSize(path);
            if ((imageSize != null) && (imageSize.width > 0) && (imageSize.height > 0)) {
                retPath = path;
            }
        }

        return retPath;
    }

    /**
     * 获取URI对应的文件路径，文件不存在时通过媒体库查询
     */
    public static String resolveUriPath(Activity activity, Uri uri) {
        String filePath = uri.getPath();
        // A Uri whose path already names an existing file is returned as is, without any media
        // store query.
        boolean fileExists = (filePath != null) && (new File(filePath).exists());
        try {
            if (!fileExists){
                String[] proj = {MediaStore.Images.Media.DATA};

                // Otherwise the DATA column of the Uri's own query is read; any exception here,
                // such as a missing column, clears filePath so the document-id lookup below gets a
                // chance.
                Cursor c = activity.managedQuery(uri, proj, null, null, null);

                int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                c.moveToFirst();
                Log.d("PixDpUtil", "PixDpUtil cursor.getCount()=" + c.getCount());
                // An empty result returns null at once, so the fallback below runs only after an
                // exception or a null DATA value.
                if (c.getCount() == 0) {
                    return null;
                }
                Log.d("PixDpUtil", "PixDpUtil cursor.getColumnCount()=" + c.getColumnCount());
                filePath = c.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        }
        if (filePath == null) {
            String uriPath = uri.getPath();
            // Document Uris carry the media row id after the last colon: a path ending in
            // document/image:42 gives id 42, which is looked up by _ID in the external images
            // table.
            boolean hasPicId = uriPath != null && uriPath.contains("document/image:");
            if (hasPicId) {
                String id = uriPath.substring(uriPath.lastIndexOf(":") + 1);

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, MediaStore.Images.Media._ID
                        + "=?", new String[]{id}, null);

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                // This cursor comes straight from the content resolver, unlike the
                // activity-managed one above, so it is closed here.
                cursor.close();
            }
        }
        return filePath;
    }
    /**
     * Rotates by orientation degrees through the matrix overload; null passes through, 0 returns
     * the same instance, and the source is never recycled.
     */
    public static Bitmap transformBitmap(Bitmap source, int orientation) {
        if (source == null) {
            return null;
        } else if (orientation == 0) {
            return source;
        } else {
            Matrix m = new Matrix();
            m.setRotate(orientation);
            return transformBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m);
        }
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixel memory is allocated; a null path or a
     * missing file gives null.
     */
    static ImageSize getImageSize(String path) {
        ImageSize imageSize = null;
        if ((path != null) && (new File(path).exists()) ) {
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, option);

                imageSize = new ImageSize(option.outWidth, option.outHeight);
            } catch (Exception e) {
                e.printStackTrace();

                imageSize = new ImageSize(0,0);
            }
        }
        return imageSize;
    }

    /**
     * 保证图片方向不变，对图片进行缩放裁剪
     */
    public static Bitmap scaleAndCrop(Bitmap originBmp, int dstW, int dstH) {
        // Scales by the larger of the two ratios so the result covers dstW x dstH, then
        // center-crops any excess. On success the result is either originBmp itself, when the
        // ratio matches and the size is unchanged, or a new bitmap with originBmp recycled; null
        // means an allocation failed.
        Bitmap resultBmp = null;
        // 原图和目标图的长宽比例达到1%视为相等，避免精度不够所带来的计算误差
        if (Math.abs((float) dstW / (float) dstH - (float) originBmp.getWidth() / (float) originBmp.getHeight()) < 0.01f) {
            // 宽高比与原图相等直接缩放即可

            float scale = Math.max(((float) dstW) / originBmp.getWidth(), ((float) dstH) / originBmp.getHeight());
            // With matching ratios no crop is done, so the output can miss the target by a pixel
            // of rounding: 4000x3000 to 800x600 uses scale 0.2 and gives exactly 800x600.
            resultBmp = BitmapUtils2.scaleBitmap(originBmp, scale, true);
        } else {
            Bitmap tempBmp = null;
            // Otherwise the image is scaled by the max factor, which covers the target, and then
            // center-cropped. For example, 4000x3000 -> 1000x500 uses max(0.25, 0.1667) and gives
            // 1000x750.
            if (dstW < originBmp.getWidth() && dstH < originBmp.getHeight()) {
                // 目标图长和高都比原图小
                if (!((dstW > dstH) ^ (originBmp.getWidth() > originBmp.getHeight())) && dstW != dstH) {
                    // 方向一致且目标图不是正方形
                    float scale = Math.max(((float) dstW) / originBmp.getWidth(), ((float) dstH) / originBmp.getHeight());
                    tempBmp = BitmapUtils2.scaleBitmap(originBmp, scale, true);
                } else {
                    float scale = Math.max(((float) dstW) / originBmp.getWidth(), ((float) dstH) / originBmp.getHeight());
                    tempBmp = BitmapUtils2.scaleBitmap(originBmp, scale, true);
                }
            } else {
                float scale = Math.max(((float) dstW) / originBmp.getWidth(), ((float) dstH) / originBmp.getHeight());
                tempBmp = BitmapUtils2.scaleBitmap(originBmp, scale, true);
            }
            // tempBmp is null only when scaleBitmap could not allocate even an RGB_565 bitmap.
            // cropCenter2 recycles tempBmp, which is originBmp itself when scaling left the size
            // unchanged.
            if (tempBmp != null) {
                resultBmp = BitmapUtils2.cropCenter2(tempBmp, dstW, dstH, true);
            }
        }
        return resultBmp;
    }

    public static Bitmap cropCenter2(Bitmap originBmp, int dstW, int dstH, boolean recycleOriginBmp) {
        boolean isCallOk = true;
        Logger.debug("PixDpUtil", "cropCenter");
        int w = originBmp.getWidth();
        int h = originBmp.getHeight();
        Bitmap dstBmp = null;
        try {
            // ARGB_8888 takes 4 bytes per pixel; the retry below uses RGB_565 at 2 bytes and has
            // no alpha.
            dstBmp = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
            isCallOk = true;
        } catch (OutOfMemoryError e) {
            isCallOk = false;
            e.printStackTrace();
        }
        if (!isCallOk) {
            try {
                dstBmp = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.RGB_565);
                isCallOk = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                isCallOk = false;
            }
        }

        if (!isCallOk) {
            return null;
        }

        Canvas canvas = new Canvas(dstBmp);
        Logger.debug("PixDpUtil", "cropCenter(), width = " + w + ", dstW = " + dstW + ", height = " + h +
                ", dstH = " + dstH);
        // Both axes are centered.
        if (w >= h) {
            // Translating by half the size difference centers the source on both axes: a 1000x750
            // source into 1000x500 shifts by (0, -125), so source rows 125 to 624 fill the output.
            // A smaller source ends up centered with unfilled borders.
            canvas.translate((dstW - w) / 2f, (dstH - h) / 2f);
        } else {
            canvas.translate((dstW - w) / 2f, (dstH - h) / 2f);
        }
        canvas.drawBitmap(originBmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Recycling waits until after drawBitmap, which reads originBmp's pixels.
        if (recycleOriginBmp) {
            originBmp.recycle();
        }
        return dstBmp;
    }

    public static Bitmap scaleBitmap(Bitmap originBmp, float scale, boolean recycleOriginBmp) {
        boolean isCallOK = true;
        // Each side is rounded on its own: 4000x3000 at scale 0.25 gives 1000x750.
        int w = Math.round(originBmp.getWidth() * scale);
        int h = Math.round(originBmp.getHeight() * scale);

        // 无变化，直接返回
        if (w == originBmp.getWidth() && h == originBmp.getHeight()) {
            // The same instance comes back unrecycled even when recycleOriginBmp is true, so
            // callers cannot assume a new bitmap.
            return originBmp;
        }
        Bitmap dstBmp = null;
        try {
            dstBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            isCallOK = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Logger.debug("PixDpUtil", "resizeBitmapByScale() 1", e);
            isCallOK = false;
        }

        if (!isCallOK) {
            try {
                dstBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                isCallOK = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Logger.debug("PixDpUtil", "resizeBitmapByScale() 2", e);
                isCallOK = false;
            }
        }

        if (!isCallOK) {
            // Both allocations failed; originBmp is returned to no one and left unrecycled.
            return null;
        }

        Canvas canvas = new Canvas(dstBmp);
        // Scaling the canvas lets a draw at (0, 0) map the whole source onto the w x h target.
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // A recycled source is not drawn, and the new bitmap is then returned blank.
        if (!originBmp.isRecycled()) {
            canvas.drawBitmap(originBmp, 0, 0, paint);
        }

        if (recycleOriginBmp) {
            originBmp.recycle();
        }
        return dstBmp;
    }

    public static Bitmap decodeSampledBitmap(byte[] data, int reqSize, int orientation, boolean isCreateThumbnail) {

        // 首先解析图片的长宽
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The first pass reads only the bounds; the second pass at the chosen sample size
        // allocates the pixels.
        option.inJustDecodeBounds = true;
        Bitmap smallBitmap = null;
        try {
            BitmapFactory.decodeByteArray(data, 0, data.length, option);

            // 如果这些变量不是预想的值则认为图片无法处理
            if (option.mCancel || option.outWidth == -1 || option.outHeight == -1) {
                return null;
            }

            // 计算缩略图的压缩比例
            if (isCreateThumbnail) {
                // Thumbnails cap the requested size at Config.THUMBNAIL_MAX_WIDTH, photos at
                // Config.MAX_PHOTO_LONG_LENGTH.
                option.inSampleSize = calculateInSampleSize(option.outWidth, option.outHeight, reqSize, Config.THUMBNAIL_MAX_WIDTH);
            } else {
                option.inSampleSize = calculateInSampleSize(option.outWidth, option.outHeight, reqSize, Config.MAX_PHOTO_LONG_LENGTH);// 照片缩放比例
            }

            // 设置好缩放比例后重新解码
            option.inJustDecodeBounds = false;
            option.inDither = false;
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;

            smallBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            LogUtil.e("PixDpUtil", "PixDpUtil oom exception ", oom);
            // An OutOfMemoryError can only come from a decode, before smallBitmap is assigned, so
            // this returns null.
            return smallBitmap;
        }


        // With no rotation the decoded bitmap is returned directly, which is null if decoding
        // failed.
        if (orientation == 0) {
            return smallBitmap;
        }

        Matrix m = new Matrix();
        m.setRotate(orientation);
        // The decoded bitmap is recycled even when transformBitmap returns null for lack of
        // memory, so the result may be null.
        Bitmap rotateBitmap = transformBitmap(smallBitmap, 0, 0, smallBitmap.getWidth(), smallBitmap.getHeight(), m);
        smallBitmap.recycle();
        return rotateBitmap;
    }

    /**
     * 根据目标图片的宽高和原始图片的宽高计算合适的inSimpleSize缩放比例, iWidth, iHeight为原始图片的大小， requiredSize为期望图片大小
     */

    public static int calculateInSampleSize(int iWidth, int iHeight, int requiredSize, int sizeLimit) {
        // Power of 2 up to 8, otherwise rounded up to a multiple of 8. A positive sizeLimit caps
        // requiredSize.
        if (sizeLimit > 0 && requiredSize > sizeLimit) {
            requiredSize = sizeLimit;
        }
        // The smaller ratio keeps the shorter side at or above requiredSize: 4000x3000 with
        // requiredSize 2000 and limit 1000 caps to 1000, takes min(4, 3) = 3 and rounds up to 4.
        int iRatio = (int) Math.ceil(Math.min((double) iWidth / (double) requiredSize, (double) iHeight / (double) requiredSize));
        int iRoundPowOf2 = 1;
        if (iRatio <= 8) {
            while (iRoundPowOf2 < iRatio) {
                iRoundPowOf2 <<= 1;
            }
        } else {
            // A ratio of 9 gives (9 + 7) / 8 * 8 = 16, and 17 gives 24.
            iRoundPowOf2 = (iRatio + 7) / 8 * 8;
        }
        return iRoundPowOf2;
    }

    /**
     * Draws the region (x, y, width, height) of source into a new bitmap, transformed by matrix.
     */

    public static Bitmap transformBitmap(Bitmap source, Integer x, Integer y,
                                         Integer width, Integer height, Matrix matrix) {

        Bitmap transform = null;

        Canvas c = new Canvas();

        final Paint paint;
        if (matrix != null && !matrix.isIdentity()) {
            // Mapping the region through the matrix gives its transformed bounding box:
            // setRotate(90) turns 400x300 into a box at left -300, top 0, sized 300x400, and the
            // translate below shifts it by (300, 0).
            RectF dstR = new RectF(0, 0, width, height);
            matrix.mapRect(dstR);

            int minWidth = Math.round(dstR.width());
            int minHeight = Math.round(dstR.height());

            try {
                // The source's own config is tried first, then RGB_565; a second failure returns
                // null.
                transform = Bitmap.createBitmap(minWidth, minHeight, source.getConfig());
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                try {
                    transform = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError oomrgb) {
                    oomrgb.printStackTrace();
                    return null;
                }
            }

            // shift so that the transformed region starts at the origin
            c.translate(-dstR.left, -dstR.top);
            c.concat(matrix);

            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // When the matrix does not keep rectangles axis-aligned, as with a 45-degree rotation,
            // anti-aliasing smooths the tilted edges.
            if (!matrix.rectStaysRect()) {
                paint.setAntiAlias(true);
            }
        } else {
            // A null or identity matrix makes a plain copy of the region at its own size, drawn
            // without a paint.
            transform = Bitmap.createBitmap(width, height, source.getConfig());
            paint = null;
        }

        // Copying the density keeps the new bitmap drawn at the same scale as the source.
        transform.setDensity(source.getDensity());
        // Since API 26 setBitmap resets the matrix, so the one set above is carried over.
        Matrix m = c.getMatrix();
        c.setBitmap(transform);
        c.setMatrix(m);
        // The source rectangle picks the region out of source, and the canvas matrix carried over
        // above moves it into the computed bounds.
        c.drawBitmap(source, new Rect(x, y, x + width, y + height), new RectF(0, 0, width, height), paint);
        return transform;
    }

    /**
     * Pixel caps passed to calculateInSampleSize as sizeLimit.
     */
    static class Config {
        static final int MAX_PHOTO_LONG_LENGTH = 1000;
        static final int THUMBNAIL_MAX_WIDTH = 650;
    }
}
