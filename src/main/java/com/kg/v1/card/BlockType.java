/*
 * Tags which section of a list a card row belongs to.
 */
package com.kg.v1.card;

public enum BlockType {
    LocalVideo,
    TipDefault,
    Category,
    CommentHot,
    CommentAll,
    SplitLine,
}
