/*
 * Declares one DBFlow property per column of the LocalMessageBean table. LocalMessageAdapter uses
 * them for ContentValues keys and for the _id condition in queries.
 */
package com.mirovex.v1.model;

/**
 * Columns of the `LocalMessageBean` table.
 */
public final class LocalMessageTable {
    /**
     * An anonymous PropertyConverter with no overrides, so it keeps the base class behaviour.
     */
    public static final com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter() {};
    /**
     * Named "_id" to match the table's primary key column, although the model field is rowId. As
     * an IntProperty, its eq compares against an int.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty rowIdColumn = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(LocalMessage.class, "_id");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> textColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(LocalMessage.class, "text");
    /**
     * showAt is the only other integer column; the remaining columns are string properties.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty showAtColumn = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(LocalMessage.class, "showAt");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> clickColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(LocalMessage.class, "click");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> videoIdColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(LocalMessage.class, "videoId");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> contentIdColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(LocalMessage.class, "contentId");


}
