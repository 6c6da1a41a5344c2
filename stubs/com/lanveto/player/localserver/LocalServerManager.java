package com.lanveto.player.localserver;

import android.content.Context;

/**
 * Stand-in for the local HLS cache server library (native, not served): start makes the one
 * AcosServer; before that there is no local server.
 */
public class LocalServerManager {

    private static final LocalServerManager instance = new LocalServerManager();

    private AcosServer server;

    public static LocalServerManager getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        if (server == null) {
            server = new AcosServer();
        }
    }

    public synchronized AcosServer getLocalServer() {
        return server;
    }
}
