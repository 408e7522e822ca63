/*
 * Pairs an image path with the Region where that image sits on a face; SizeManager keeps lists of
 * these per sid. The template's two references are fixed, but Region's fields are public and any
 * holder can change them in place.
 */
package com.tencent.zebra.util.data.database;

/**
 * An image put on a face: its file and its region against a face of the template face width.
 */
public class FaceTemplate {
    private final String imagePath;
    private final Region region;

    public FaceTemplate(String imagePath, Region region) {
        this.imagePath = imagePath;
        this.region = region;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Region getRegion() {
        return region;
    }

    /** The image's offset from the face's corner and its size. */
    public static class Region {
        public int x, y, width, height;

        public Region(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
