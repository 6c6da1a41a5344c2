package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow's NameAlias (DBFlow is not served): a column's name.
 */
public final class NameAlias {
    private final String name;

    public NameAlias(String name) {
        this.name = name;
    }

    /** the name without quotes */
    public String nameRaw() {
        return name;
    }
}
