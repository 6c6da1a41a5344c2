package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stand-in for DBFlow's IProperty (DBFlow is not served): a column or expression of a query.
 */
public interface IProperty {
    String getQuery();
}
