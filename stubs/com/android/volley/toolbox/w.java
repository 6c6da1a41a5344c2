package com.android.volley.toolbox;

/**
 * The app's own network switch, written here beside Volley 1.0.19 (the first commit names it only
 * by this short name): the Application tells it whether the app runs as its lite build.
 */
public class w {

    public static boolean liteMode;

    public static void a(boolean lite) {
        liteMode = lite;
    }
}
