package com.mirovex.v1.cache.model;

/**
 * Column handles for `UgcVideoBean`. The names must match the CREATE TABLE string exactly. The
 * String-typed handles cover the TEXT columns, while uploadStatus and timestamp use other handle
 * classes.
 */
public final class UgcVideoBeanProperties {
  public static final com.raizlabs.android.dbflow.c.a.a_2 allColumns = new com.raizlabs.android.dbflow.c.a.a_2() {

  };

  /**
   * `_id` is the column UgcVideoBeanAdapter.createPrimaryCondition matches on, filled from the
   * model's id.
   */
  public static final com.raizlabs.android.dbflow.sql.language.a.c idColumn = new com.raizlabs.android.dbflow.sql.language.a.c(UgcVideoBean.class, "_id");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> titleColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(UgcVideoBean.class, "title");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> durationColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(UgcVideoBean.class, "duration");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> coverUrlColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(UgcVideoBean.class, "coverUrl");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> playUrlColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(UgcVideoBean.class, "playUrl");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> widthColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(UgcVideoBean.class, "width");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> heightColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(UgcVideoBean.class, "height");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> afterCompressLocalFilePathColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(UgcVideoBean.class, "afterCompressLocalFilePath");

  public static final com.raizlabs.android.dbflow.sql.language.a.c uploadStatusColumn = new com.raizlabs.android.dbflow.sql.language.a.c(UgcVideoBean.class, "uploadStatus");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> videoIdColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(UgcVideoBean.class, "videoId");

  public static final com.raizlabs.android.dbflow.sql.language.a.e<String> contentIdColumn = new com.raizlabs.android.dbflow.sql.language.a.e<>(UgcVideoBean.class, "contentId");

  public static final com.raizlabs.android.dbflow.sql.language.a.d timestampColumn = new com.raizlabs.android.dbflow.sql.language.a.d(UgcVideoBean.class, "timestamp");

}
