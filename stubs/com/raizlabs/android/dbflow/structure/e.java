package com.raizlabs.android.dbflow.structure;

/**
 * Stand-in for DBFlow's Model under the short name the tree uses (DBFlow is not served).
 */
public interface e {
}
