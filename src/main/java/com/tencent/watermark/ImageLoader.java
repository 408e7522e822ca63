package com.tencent.watermark;

/**
 * Loads and caches the watermark images and keeps the sizes they are shown at.
 */
public class ImageLoader {
    private static ImageLoader instance;

    /** Width of the screen in px. */
    public int screenWidth;
    /** The preview's display size against the original size the templates are drawn for. */
    public int displaySize;
    public int originalSize;
    /** The two watermark sizes, portrait and landscape. */
    public int firstSizeWidth;
    public int firstSizeHeight;
    public int secondSizeWidth;
    public int secondSizeHeight;
    public String fontName;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }
}
