package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stand-in for DBFlow's Select under the short name the tree uses (DBFlow is not served).
 */
public class o {
    private final String columns;

    public o(IProperty... properties) {
        StringBuilder names = new StringBuilder();
        for (IProperty property : properties) {
            names.append(names.length() > 0 ? ", " : "").append(property.getQuery());
        }
        columns = properties.length == 0 ? "*" : names.toString();
    }

    public <T> Where<T> from(Class<T> table) {
        return new Where<>(table, columns);
    }

    public <T> Where<T> a(Class<T> table) {
        return from(table);
    }
}
