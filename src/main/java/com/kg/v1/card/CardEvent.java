/*
 * Lists the user actions a card view can report. CardEventHandler.onCardEvent maps all but
 * EDIT_CARD to handler methods.
 */
package com.kg.v1.card;

public enum CardEvent {
	BlockMore,
	FriendPlayInFeed,
	SquarePlay,
	Play,
	ShowUserInfo,
	COMMENT_REPLY,
	COMMENT_REPLY_REPLY,
	COMMENT_SUPPORT,
	COMMENT_CANCEL_SUPPORT,
	COMMENT_DISPLAY_DETAILS,
	COMMENT_DISPLAY_REPLY,
	COMMENT_ADD,
	CLICK_FOLLOW_USER,
	SELECT_ITEM,
	UN_SELECT_ITEM,
	EDIT_CARD,
	CANCEL_AUTO_PLAY,
	CLOSE_PLAY_AD_FROM_LIST,
	CHANGE_VOLUME,
}
