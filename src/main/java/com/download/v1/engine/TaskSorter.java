package com.download.v1.engine;

/**
 * Orders the waiting tasks before the next one is picked.
 */
public interface TaskSorter<T> {

    int compare(T o1, T o2, T o3);
}
