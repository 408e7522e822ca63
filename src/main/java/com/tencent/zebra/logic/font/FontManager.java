/*
 * Maps a font name to a .ttf file in the app's font folder under SizeManager.BASE_DIR. getTypeface
 * tries that file first, then the same name in the assets' fonts folder, and returns null when
 * neither is found.
 */
package com.tencent.zebra.logic.font;

import android.content.Context;
import android.graphics.Typeface;

import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.util.GlobalConfig;

import java.io.File;

/**
 * The watermark fonts by name: a font downloaded into the app's font folder, else one shipped in
 * the assets' "fonts" folder.
 */
public class FontManager {
    private static final String FONT_DIR = SizeManager.BASE_DIR + "/fonts/";
    private static final String ASSET_DIR = "fonts/";

    /** The file a font name is kept in; a path (a name holding a separator) is returned as it is. */
    public static String getFontPath(String name) {
        // For example, "kai" becomes the base folder plus "/fonts/kai.ttf".
        if (name == null || name.indexOf(File.separatorChar) >= 0) {
            return name;
        }
        return FONT_DIR + name + ".ttf";
    }

    /** The typeface of a font name, or null when the font is neither downloaded nor shipped. */
    public static Typeface getTypeface(String fontName) {
        File file = new File(getFontPath(fontName));
        if (file.isFile()) {
            return Typeface.createFromFile(file);
        }
        Context context = GlobalConfig.getContext();
        if (context != null) {
            try {
                // createFromAsset throws a RuntimeException for a missing asset, which is caught
                // here. With no context the asset lookup is skipped and null is returned.
                return Typeface.createFromAsset(context.getAssets(), ASSET_DIR + fontName + ".ttf");
            } catch (RuntimeException e) {
                // not shipped either
            }
        }
        return null;
    }
}
