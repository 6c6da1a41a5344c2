/*
 * Holds static column descriptors for the `HotSpotModel` table, one for each of _id, cateId,
 * cateData, cacheIndex and actionType, all tied to HotSpotModel.class. HotSpotModelAdapter takes
 * its ContentValues keys from them through getCursorKey and builds its _id condition from
 * rowIdProperty. A renamed column therefore has to change here and in the adapter's literal SQL
 * and cursor column names together.
 */
package com.mirovex.v1.cache.model;

public final class HotSpotModelProperties {

    public static final com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter() {
    };

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty rowIdProperty = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(HotSpotModel.class, "_id");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> cateIdProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(HotSpotModel.class, "cateId");

    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> cateDataProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(HotSpotModel.class, "cateData");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty cacheIndexProperty = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(HotSpotModel.class, "cacheIndex");

    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty actionTypeProperty = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(HotSpotModel.class, "actionType");
}
