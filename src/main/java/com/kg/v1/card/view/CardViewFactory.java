/*
 * Maps each card type to a new card view. createCardView switches on a CardType and builds the
 * matching view, hands the three ad types to the app's card ad provider, and throws for any type
 * that has no branch. The instance side fits this to the shared CardItemViewFactory contract: a
 * list's integer view type is turned back into a CardType, and the view type count equals the
 * number of CardType constants. The single instance holds no state, so each call only builds
 * views.
 */
package com.kg.v1.card.view;

import android.content.Context;

import com.kg.helper.AppHelper;
import com.kg.v1.ad.view.KgAdFeedbackCardViewImpl;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;

import video.perfection.com.commonbusiness.card.CardItemView;
import video.perfection.com.commonbusiness.card.CardItemViewFactory;

public class CardViewFactory implements CardItemViewFactory<CardItem, CardEventItem> {

    /**
     * Created on the first getInstance call and reused after that; the factory keeps no per-call
     * state.
     */
    private static CardViewFactory instance;

    public static CardViewFactory getInstance() {
        if (instance == null)
            instance = new CardViewFactory();

        return instance;
    }

    /**
     * Returns a fresh view on every call, never a shared one. A null type makes the enum switch
     * throw NullPointerException before any branch runs.
     */
    public static PositionedCardView createCardView(Context context, CardType type) {
        PositionedCardView result = null;
        switch (type) {
            case KgSquarePlay:
                result = new KgPlaySquareCardViewImpl(context);
                break;
            // Both notification types get the same view class, so any difference between them has
            // to come from the bound item's data.
            case MineNotification_comment:
            case MineNotification_commend:
                result = new KgMineCommentCardViewImpl(context);
                break;
            case CommentAllHeader:
                result = new CommentAllHeaderCardViewImpl(context);
                break;
            case CommentReply:
            case Comment:
            case CommentHot:
                result = new KgCommentHotCardViewImpl(context);
                break;
            case KgCommentUser:
                result = new KgCommentUserCardViewImpl(context);
                break;
            case EditKgMovieItem:
                result = new KgVideoDefaultEditCardViewImpl(context);
                break;
            case KgSearchUser:
                result = new SearchUserCardView(context);
                break;
            case KgMovieItem:
                result = new KgVideoDefaultCardViewImpl(context);
                break;
            case BlockHeader:
                result = new BlockHeaderCardItemViewImpl(context);
                break;
            case BlockFooter:
                result = new BlockFooterCardItemViewImpl(context);
                break;
            case KgAdFeedback:
                result = new KgAdFeedbackCardViewImpl(context);
                break;
            case KgMovieInPlayer:
                result = new KgVideoInPlayerCardViewImpl(context);
                break;
            case Home_tip_item:
                result = new CommonUpdateTipView(context);
                break;
            case KgFollowUser:
                result = new KgUserCardViewImpl(context);
                break;
            case KgRecommendUser:
                result = new RecommendUserCardViewImpl(context);
                break;
            case KgFollowUserList:
                result = new FollowUserListCardViewImpl(context);
                break;
            case KgRecommendUser2:
                result = new RecommendUserCardView(context);
                break;
            case FriendVideoItem:
                result = new FriendVideoCardItemImpl(context);
                break;
            case KgSquareFriend:
                result = new KgSquareFriendCardItemImpl(context);
                break;
            case KgSquareFriendItem:
                result = new KgSquareFriendVideoCardItemImpl(context);
                break;
            case FOLLOW_TOP_NAV:
                result = new CategoryCardViewImpl(context);
                break;
            case SimplifySquarePlay1:
                result = new KgPlaySquareCardViewImplSimplify1(context);
                break;
            case SimplifySquarePlay2:
                result = new KgPlaySquareCardViewImplSimplify2(context);
                break;
            case SimplifySquarePlay3:
                result = new KgPlaySquareCardViewImplSimplify3(context);
                break;
            // Ad views come from the provider returned by AppHelper. The result is cast, so for
            // these types the provider must return a PositionedCardView or the cast throws
            // ClassCastException. A null return falls through to the check below.
            case KgBfAd:
            case KgBfVideoAd:
            case KgAd:
                result = (PositionedCardView) AppHelper.getCardAdProvider().createAdCardView(context, type);
                break;
        }

        // Reached for any CardType without a case above and for a null ad view; the exception
        // message names the type.
        if (result == null) {
            throw new IllegalArgumentException("CardType <" + type + "> is not implement !!!");
        }

        return result;
    }

    /**
     * View types here are CardType ordinals, so viewType 0 maps to the first declared constant.
     * The incoming value must be an ordinal of this same enum.
     */
    @Override
    public CardItemView<CardItem, CardEventItem> createCardItemView(Context context, int viewType) {
        CardType cardType = CardType.fromOrdinal(viewType);
        return createCardView(context, cardType);
    }

    /**
     * One view type per CardType constant, which covers every ordinal createCardItemView can
     * receive, including types that createCardView rejects.
     */
    @Override
    public int getViewTypeCount() {
        return CardType.values().length;
    }
}
