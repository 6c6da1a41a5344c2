package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow's SQLite under the short name the tree also uses (DBFlow is not served).
 */
public class n extends SQLite {
}
