/*
 * Stand-in for the Android support library's int-keyed map under its shortened name
 * (android.support.v4.a.b), which no registry serves in that form. Written from its callers.
 */
package android.support.v4.a;

import android.util.SparseArray;

/**
 * Int-keyed map that the watermark elements keep their attributes in, ordered by key.
 */
public class b<E> {
    private final SparseArray<E> values;

    public b() {
        this(new SparseArray<E>());
    }

    private b(SparseArray<E> values) {
        this.values = values;
    }

    /** The value under {@code key}, or null. */
    public E a(int key) {
        return values.get(key);
    }

    /** Puts {@code value} under {@code key}. */
    public void b(int key, E value) {
        values.put(key, value);
    }

    /** The number of entries. */
    public int b() {
        return values.size();
    }

    /** The key at {@code index}, in key order. */
    public int b(int index) {
        return values.keyAt(index);
    }

    /** A copy of this map; the values are shared. */
    public b<E> a() {
        return new b<E>(values.clone());
    }
}
