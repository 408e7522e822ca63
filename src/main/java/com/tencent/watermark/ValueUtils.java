package com.tencent.watermark;

import android.support.v4.a.b;

/**
 * Typed reads from the extras that return a fallback when the holder is null or has no value under
 * the key. A value of another type throws ClassCastException.
 */
public final class ValueUtils {
    public static int getIntOrZero(b<Object> obj, int key) {
        if (obj == null) {
            return 0;
        }
        return obj.a(key) != null ? (int) obj.a(key) : 0;
    }

    public static int getIntOrDefault(b<Object> obj, int key, int defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        return obj.a(key) != null ? (int) obj.a(key) : defaultValue;
    }

    public static String getStringOrNull(b<Object> obj, int key) {
        if (obj == null) {
            return null;
        }
        return obj.a(key) != null ? (String) obj.a(key) : null;
    }

    public static boolean getBooleanOrFalse(b<Object> obj, int key) {
        if (obj == null) {
            return false;
        }
        return obj.a(key) != null ? (boolean) obj.a(key) : false;
    }

    public static float getFloatOrZero(b<Object> obj, int key) {
        if (obj == null) {
            return 0.0f;
        }
        return obj.a(key) != null ? (float) obj.a(key) : 0.0f;
    }

    public static Object[] getArrayCopy(b<Object> obj, int key) {
        if (obj == null) {
            return null;
        }
        // Shallow clone, so the returned array's elements are shared with the stored one.
        return obj.a(key) != null ? ((Object[]) obj.a(key)).clone() : null;
    }
}
