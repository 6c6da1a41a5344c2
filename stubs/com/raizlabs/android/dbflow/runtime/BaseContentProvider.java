package com.raizlabs.android.dbflow.runtime;

/**
 * Stand-in for DBFlow's BaseContentProvider (DBFlow is not served), for its PropertyConverter: each
 * table's column class opens with one, as DBFlow's processor writes it. The tables only create empty
 * instances of it.
 */
public abstract class BaseContentProvider {

    public interface PropertyConverter {
    }
}
