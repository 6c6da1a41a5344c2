package com.raizlabs.android.dbflow.c.a;

/**
 * Stand-in for DBFlow's column-set type under the short name the tree uses (DBFlow is not served).
 * The tables only create empty instances of it.
 */
public abstract class a_2 {
}
