/*
 * Typed reads from an element's SparseArrayCompat extras, returning a fixed fallback when the
 * array is null or the key is absent.
 */
package com.tencent.watermark;

import android.support.v4.util.SparseArrayCompat;

public final class ValueUtils {
    public static int getIntOrZero(SparseArrayCompat<Object> obj, int key) {
        if (obj == null) {
            return 0;
        }
        // A stored value of another type throws ClassCastException; the primitive casts unbox an
        // Integer, Boolean or Float.
        return obj.get(key) != null ? (int) obj.get(key) : 0;
    }

    public static int getIntOrDefault(SparseArrayCompat<Object> obj, int key, int defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        return obj.get(key) != null ? (int) obj.get(key) : defaultValue;
    }

    public static String getStringOrNull(SparseArrayCompat<Object> obj, int key) {
        if (obj == null) {
            return null;
        }
        return obj.get(key) != null ? (String) obj.get(key) : null;
    }

    public static boolean getBooleanOrFalse(SparseArrayCompat<Object> obj, int key) {
        if (obj == null) {
            return false;
        }
        return obj.get(key) != null ? (boolean) obj.get(key) : false;
    }

    public static float getFloatOrZero(SparseArrayCompat<Object> obj, int key) {
        if (obj == null) {
            return 0.0f;
        }
        return obj.get(key) != null ? (float) obj.get(key) : 0.0f;
    }

    public static Object[] getArrayCopy(SparseArrayCompat<Object> obj, int key) {
        if (obj == null) {
            return null;
        }
        // The clone is shallow: callers may replace slots in the returned array without touching
        // the stored one, but the elements are shared.
        return obj.get(key) != null ? ((Object[]) obj.get(key)).clone() : null;
    }
}
