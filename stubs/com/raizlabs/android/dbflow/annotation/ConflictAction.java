package com.raizlabs.android.dbflow.annotation;

/**
 * Stand-in for DBFlow's ConflictAction (DBFlow is not served): the conflict clause an adapter asks
 * for when a row is updated.
 */
public enum ConflictAction {
    REPLACE
}
