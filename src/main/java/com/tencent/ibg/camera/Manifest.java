/*
 * Holds the GALLERY_PROVIDER permission name as a string constant for code to reference.
 */
package com.tencent.ibg.camera;

public final class Manifest {
    public static final class permission {
        public static final String GALLERY_PROVIDER="com.tencent.gallery.permission.GALLERY_PROVIDER";
    }
}
