package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stand-in for DBFlow's Method (DBFlow is not served).
 */
public class Method {

    public static IProperty count(IProperty... properties) {
        // Uses only properties[0]; DBFlow's Method joins every argument.
        final String argument = properties.length == 0 ? "*" : properties[0].getQuery();
        return new IProperty() {
            @Override
            public String getQuery() {
                return "COUNT(" + argument + ")";
            }
        };
    }
}
