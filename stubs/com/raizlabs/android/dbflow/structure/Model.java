package com.raizlabs.android.dbflow.structure;

/**
 * Stand-in for DBFlow's Model (DBFlow is not served).
 */
public interface Model {
}
