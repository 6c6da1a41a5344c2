/*
 * Holds static column descriptors for the IndexCategoryModel table: integer _id and cacheIndex,
 * string cateId and cateData. Each is built from the model class and its column name, so queries
 * can refer to columns through these fields instead of literal names.
 */
package com.mirovex.v1.cache.model;

public final class CateCacheProperties {
  /**
   * Declared with an empty body, adding no members of its own.
   */
  public static final com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter() {

  };

  /**
   * Every descriptor here is bound to IndexCategoryModel.class, so conditions built from them
   * target that model's table.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty idColumn = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(IndexCategoryModel.class, "_id");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> cateIdColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(IndexCategoryModel.class, "cateId");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> cateDataColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(IndexCategoryModel.class, "cateData");

  public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty cacheIndexColumn = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(IndexCategoryModel.class, "cacheIndex");

  public CateCacheProperties() {
  }
}
