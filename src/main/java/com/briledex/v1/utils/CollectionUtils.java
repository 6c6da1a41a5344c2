/*
 * Small helpers for collections that accept null; find compares items by a key that the caller's
 * extractor computes.
 */
package com.briledex.v1.utils;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public interface KeyExtractor<T, K> {
        K getKey(T item);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The first item whose key equals the key of {@code target}, or null.
     */
    public static <T, K> T find(List<T> list, T target, KeyExtractor<T, K> extractor) {
        if (isEmpty(list) || target == null) {
            return null;
        }
        // A null key from the target matches nothing, so the loop then returns null; null items
        // are skipped, and with duplicate keys the earliest in list order wins.
        K key = extractor.getKey(target);
        for (T item : list) {
            if (item != null && key != null && key.equals(extractor.getKey(item))) {
                return item;
            }
        }
        return null;
    }
}
