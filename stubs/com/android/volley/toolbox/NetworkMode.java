package com.android.volley.toolbox;

/**
 * The app's own network switch, written here beside Volley 1.0.19: the Application tells it
 * whether the app runs as its lite build.
 */
public class NetworkMode {

    public static boolean liteMode;

    public static void setLiteMode(boolean lite) {
        liteMode = lite;
    }
}
