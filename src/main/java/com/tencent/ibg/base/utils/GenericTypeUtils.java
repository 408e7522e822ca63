/*
 * Reads a class's generic superclass by reflection. For a class Names extends ArrayList<String>
 * the answer is String.class. For ArrayList<List<String>> the argument is a ParameterizedType and
 * not a Class, so the answer is null.
 */
package com.tencent.ibg.base.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypeUtils {

    /**
     * The first type argument of the generic superclass of {@code clazz}, or null when the
     * superclass is not generic or its first argument is not a class.
     */
    public static Class<?> getSuperClassGenericType(Class<?> clazz) {
        // Object, interfaces and primitives have no superclass and give null here, which the
        // instanceof check turns into a null result.
        Type superType = clazz.getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            return null;
        }
        Type[] params = ((ParameterizedType) superType).getActualTypeArguments();
        if (params.length == 0 || !(params[0] instanceof Class)) {
            return null;
        }
        return (Class<?>) params[0];
    }
}
