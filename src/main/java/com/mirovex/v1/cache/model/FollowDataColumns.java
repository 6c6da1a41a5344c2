package com.mirovex.v1.cache.model;

/**
 * Query handles for FollowDataModel. Each name must equal the column name in the CREATE TABLE
 * statement of FollowDataModelAdapter.
 */
public final class FollowDataColumns {
    public static final com.raizlabs.android.dbflow.c.a.a_2 database =
            new com.raizlabs.android.dbflow.c.a.a_2() {
            };

    /**
     * Points at _id, the autoincrement key, not at a column called rowId.
     */
    public static final com.raizlabs.android.dbflow.sql.language.a.c rowIdColumn =
            new com.raizlabs.android.dbflow.sql.language.a.c(
                    FollowDataModel.class, "_id");

    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> cateIdColumn =
            new com.raizlabs.android.dbflow.sql.language.a.e<String>(
                    FollowDataModel.class, "cateId");

    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> cateDataColumn =
            new com.raizlabs.android.dbflow.sql.language.a.e<String>(
                    FollowDataModel.class, "cateData");

    /**
     * saveFollowData orders its lookup by this column in ascending order.
     */
    public static final com.raizlabs.android.dbflow.sql.language.a.c cacheIndexColumn =
            new com.raizlabs.android.dbflow.sql.language.a.c(
                    FollowDataModel.class, "cacheIndex");

    /**
     * Used both to scope saveFollowData lookups and to select rows in deleteByUserId.
     */
    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> userIdColumn =
            new com.raizlabs.android.dbflow.sql.language.a.e<String>(
                    FollowDataModel.class, "userId");

}
