package com.android.volley.toolbox;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's own store of values that the server hands out for later requests (such as "uid"),
 * written here beside Volley 1.0.19. It lasts as long as the process; the configuration sends the
 * values again at each start.
 */
public class ServerValues {

    private static final ServerValues instance = new ServerValues();
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

    public static ServerValues getInstance() {
        return instance;
    }

    /**
     * The value stored under key, or defaultValue.
     */
    public String get(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
