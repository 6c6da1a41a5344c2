/*
 * Column descriptors for the UgcVideoBean table, one per column in the adapter's creation query,
 * each tied to UgcVideoBean.class and its column name. The adapter uses idColumn for the
 * primary-key clause and the other descriptors' cursor keys as ContentValues keys, so each name
 * here must match the SQL column name exactly.
 */
package com.mirovex.v1.cache.model;

public final class UgcVideoBeanProperties {
  /**
   * Declared with an empty body, adding no members.
   */
  public static final com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter() {

  };

  /**
   * IntProperty for _id, compared against the int returned by getId().
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty idColumn = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(UgcVideoBean.class, "_id");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> titleColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UgcVideoBean.class, "title");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> durationColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UgcVideoBean.class, "duration");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> coverUrlColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UgcVideoBean.class, "coverUrl");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> playUrlColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UgcVideoBean.class, "playUrl");

  /**
   * width and height are string properties because their columns are TEXT.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> widthColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UgcVideoBean.class, "width");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> heightColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UgcVideoBean.class, "height");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> afterCompressLocalFilePathColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UgcVideoBean.class, "afterCompressLocalFilePath");

  /**
   * IntProperty, matching the INTEGER uploadStatus column that the adapter reads with getInt.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty uploadStatusColumn = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(UgcVideoBean.class, "uploadStatus");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> videoIdColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UgcVideoBean.class, "videoId");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> contentIdColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(UgcVideoBean.class, "contentId");

  /**
   * The only LongProperty here, because the adapter reads and binds timestamp as a long.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty timestampColumn = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(UgcVideoBean.class, "timestamp");

}
