package com.mirovex.v1.cache.model;

/**
 * Column handles for the IndexCategoryModel table. Each name string is matched to the table by
 * text alone, so renaming a column means editing the string here as well.
 */
public final class CateCacheProperties {
  public static final com.raizlabs.android.dbflow.c.a.a_2 allColumns = new com.raizlabs.android.dbflow.c.a.a_2() {

  };

  public static final com.raizlabs.android.dbflow.sql.language.a.c idColumn = new com.raizlabs.android.dbflow.sql.language.a.c(IndexCategoryModel.class, "_id");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> cateIdColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(IndexCategoryModel.class, "cateId");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> cateDataColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(IndexCategoryModel.class, "cateData");

  public static final com.raizlabs.android.dbflow.sql.language.a.c cacheIndexColumn = new com.raizlabs.android.dbflow.sql.language.a.c(IndexCategoryModel.class, "cacheIndex");

  public CateCacheProperties() {
  }
}
