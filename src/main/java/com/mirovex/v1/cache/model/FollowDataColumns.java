/*
 * DBFlow column descriptors for the FollowDataModel table. FollowDataModel queries with them, and
 * FollowDataModelAdapter uses their cursor keys for ContentValues.
 */
package com.mirovex.v1.cache.model;

public final class FollowDataColumns {
    public static final com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter PROPERTY_CONVERTER =
            new com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter() {
            };

    /**
     * The autoincrement primary key, held by the model as rowId.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty rowIdColumn =
            new com.raizlabs.android.dbflow.sql.language.property.IntProperty(
                    FollowDataModel.class, "_id");

    /**
     * saveFollowData filters on this together with userIdColumn, so rows are grouped per category
     * and user.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> cateIdColumn =
            new com.raizlabs.android.dbflow.sql.language.property.Property<String>(
                    FollowDataModel.class, "cateId");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> cateDataColumn =
            new com.raizlabs.android.dbflow.sql.language.property.Property<String>(
                    FollowDataModel.class, "cateData");

    /**
     * Ordering key: saveFollowData reads rows sorted ascending by it and resets the reused row to
     * 1.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty cacheIndexColumn =
            new com.raizlabs.android.dbflow.sql.language.property.IntProperty(
                    FollowDataModel.class, "cacheIndex");

    /**
     * deleteByUserId removes every row matching this column.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> userIdColumn =
            new com.raizlabs.android.dbflow.sql.language.property.Property<String>(
                    FollowDataModel.class, "userId");

}
