package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stand-in for DBFlow's Select (DBFlow is not served).
 */
public class Select {
    private final String columns;

    public Select(IProperty... properties) {
        StringBuilder names = new StringBuilder();
        for (IProperty property : properties) {
            names.append(names.length() > 0 ? ", " : "").append(property.getQuery());
        }
        columns = properties.length == 0 ? "*" : names.toString();
    }

    /**
     * This stub gives back a Where at once, while DBFlow's from gives a From to call where on.
     */
    public <T> Where<T> from(Class<T> table) {
        return new Where<>(table, columns);
    }
}
