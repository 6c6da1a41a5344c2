/*
 * Column descriptors for the SearchModel table, which its adapter uses to build the _id
 * primary-key condition and the ContentValues keys for keyWord.
 */
package com.mirovex.v1.cache.model;

public final class SearchModelProperties {
  public static final com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter() {

  };

  /**
   * Integer property, so eq() compares _id against the int searchId.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty idColumn = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(SearchModel.class, "_id");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> keyWordColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(SearchModel.class, "keyWord");

}
