/*
 * DBFlow column descriptors for the AcosEventModel table. AcosEventModelAdapter uses them for
 * ContentValues keys and for the _id where-clause.
 */
package com.mirovex.v1.cache.model;

public final class AcosEventColumns {
    public static final com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter PROPERTY_CONVERTER =
            new com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter() {
            };

    /**
     * Maps to the autoincrement primary key _id, which AcosEventModel holds as rowId.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty rowIdColumn =
            new com.raizlabs.android.dbflow.sql.language.property.IntProperty(
                    AcosEventModel.class,"_id");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> eventJsonColumn =
            new com.raizlabs.android.dbflow.sql.language.property.Property<String>(
                    AcosEventModel.class, "eventJson");

}
