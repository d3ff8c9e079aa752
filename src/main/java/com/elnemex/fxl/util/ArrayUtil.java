package com.elnemex.fxl.util;

import java.util.Collection;

/**
 * Null-safe collection helpers: a null list counts as empty.
 */
public class ArrayUtil {
    public static int sizeOf(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static boolean isEmpty(Collection<?> c) {
        return sizeOf(c) == 0;
    }
}
