package com.mirovex.v1.model;

/**
 * Columns of the `LocalMessageBean` table.
 */
public final class LocalMessageTable {
    public static final com.raizlabs.android.dbflow.c.a.a_2 provider = new com.raizlabs.android.dbflow.c.a.a_2() {};
    /**
     * Column names here must match the CREATE TABLE and INSERT statements in LocalMessageAdapter.
     * The field rowId maps to the column _id, which the adapter uses for primary-key lookups.
     */
    public static final com.raizlabs.android.dbflow.sql.language.a.c rowIdColumn = new com.raizlabs.android.dbflow.sql.language.a.c(LocalMessage.class, "_id");
    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> textColumn = new com.raizlabs.android.dbflow.sql.language.a.e<String>(LocalMessage.class, "text");
    public static final com.raizlabs.android.dbflow.sql.language.a.c showAtColumn = new com.raizlabs.android.dbflow.sql.language.a.c(LocalMessage.class, "showAt");
    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> clickColumn = new com.raizlabs.android.dbflow.sql.language.a.e<String>(LocalMessage.class, "click");
    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> videoIdColumn = new com.raizlabs.android.dbflow.sql.language.a.e<String>(LocalMessage.class, "videoId");
    public static final com.raizlabs.android.dbflow.sql.language.a.e<String> contentIdColumn = new com.raizlabs.android.dbflow.sql.language.a.e<String>(LocalMessage.class, "contentId");


}
