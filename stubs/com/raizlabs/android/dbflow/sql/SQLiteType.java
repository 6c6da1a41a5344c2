package com.raizlabs.android.dbflow.sql;

/**
 * Stand-in for DBFlow's SQLiteType (DBFlow is not served): the column type a migration adds.
 */
public enum SQLiteType {
    TEXT
}
