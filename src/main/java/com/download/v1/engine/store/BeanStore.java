package com.download.v1.engine.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of a queue in the order they were added, keyed by getKey.
 */
public abstract class BeanStore<B> {
    private final Map<String, B> beans = new LinkedHashMap<>();

    public abstract String getKey(Object bean);

    public synchronized B getBean(String key) {
        return key == null ? null : beans.get(key);
    }

    public synchronized void put(B bean) {
        beans.put(getKey(bean), bean);
    }

    public synchronized B remove(String key) {
        return beans.remove(key);
    }

    public synchronized List<B> getAll() {
        return new ArrayList<>(beans.values());
    }
}
