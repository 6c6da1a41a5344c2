/*
 * Column descriptors for the StatisticsDeliverModel table; its adapter uses idColumn for the
 * primary-key condition and dataColumn and typeColumn as ContentValues keys.
 */
package com.mirovex.v1.cache.model;

public final class StatisticsDeliverModelProperties {
  public static final com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter() {

  };

  public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty idColumn = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(StatisticsDeliverModel.class, "_id");

  public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> dataColumn = new com.raizlabs.android.dbflow.sql.language.property.Property<>(StatisticsDeliverModel.class, "data");

  /**
   * IntProperty, matching the INTEGER type column and the int field, while data stays a String
   * property for its TEXT column.
   */
  public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty typeColumn = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(StatisticsDeliverModel.class, "type");

}
