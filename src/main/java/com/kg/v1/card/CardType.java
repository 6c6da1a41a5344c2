/*
 * Enumerates every kind of card row and groups the kinds with static predicates that the adapter
 * and event handler use to choose behaviour. Each constant's ordinal doubles as a CardItem's base
 * id, and fromOrdinal maps such an id back to its type.
 */
package com.kg.v1.card;

/**
 * card 的类型
 */
public enum CardType {
    /**
     * Ordinals serve as item ids, so inserting or reordering constants changes the id of every
     * type after that point.
     */
    BlockHeader,
    BlockFooter,
    Home_tip_item,
    Comment,
    CommentHot,
    MineNotification_comment,
    MineNotification_commend,
    CommentReply,
    CommentAllHeader,
    // 广场中的视频播放类型
    KgSquarePlay,
    KgSquareFriend,
    KgSquareFriendItem,
    KgMovieItem,
    EditKgMovieItem,
    KgMovieInPlayer,
    KgFollowUser,
    KgFollowUserList,
    KgRecommendUser,
    KgRecommendUser2,
    KgCommentUser,
    KgSearchUser,
    // 广告反馈
    KgAdFeedback,
    // 好友（广场中的好友）
    FriendVideoItem,
    // 关注页面中的发现顶部条目
    FOLLOW_TOP_NAV,
    // 广告
    KgBfAd,
    KgBfVideoAd,
    KgAd,

    SimplifySquarePlay1,
    SimplifySquarePlay2,
    SimplifySquarePlay3;

    public static CardType fromOrdinal(int index) {
        // Gives the same result as values()[index], but an out-of-range index such as -1 throws
        // IllegalArgumentException instead.
        CardType[] values = CardType.values();
        for (CardType type : values) {
            if (type.ordinal() == index) {
                return type;
            }
        }
        throw new IllegalArgumentException("invalid ordinal to find a special CardType");
    }

    public static boolean isSquarePlay(CardType type){
        // Four types count as square play: KgSquarePlay and the three simplified variants.
        return type == KgSquarePlay ||type == SimplifySquarePlay1
                || type == SimplifySquarePlay2 || type == SimplifySquarePlay3;
    }

    /**
     * Cards that carry one video (a Moment): the square play cards, the plain video cards and the
     * friend video cards.
     */
    public static boolean hasVideo(CardType type) {
        return isSquarePlay(type) || type == KgMovieItem || type == EditKgMovieItem || type == KgMovieInPlayer
                || type == FriendVideoItem || type == KgSquareFriendItem;
    }

    /**
     * Cards that show one user.
     */
    public static boolean isUserCard(CardType type) {
        return type == KgFollowUser || type == KgRecommendUser || type == KgRecommendUser2 || type == KgCommentUser
                || type == KgSearchUser;
    }
}
