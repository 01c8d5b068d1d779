/*
 * Null-tolerant collection check, so callers need not test for null before asking whether a
 * collection is empty.
 */
package com.gartania.frame.core.utils;

import java.util.Collection;

public class ListUtils {

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
