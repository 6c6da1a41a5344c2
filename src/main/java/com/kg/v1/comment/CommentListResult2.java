package com.kg.v1.comment;

/**
 * data of a grouped comment list, as Gson reads it (CardParser.parseCommentGroup).
 */
public class CommentListResult2 {
}
