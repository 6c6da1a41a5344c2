package com.mirovex.library;

/**
 * Loads the business library at start-up outside plugin mode. This build carries that library in the app
 * itself, so there is nothing to fetch or link.
 */
public class LibraryLoader {
    private static final LibraryLoader sInstance = new LibraryLoader();

    public static LibraryLoader getInstance() {
        return sInstance;
    }

    public void load() {
    }
}
