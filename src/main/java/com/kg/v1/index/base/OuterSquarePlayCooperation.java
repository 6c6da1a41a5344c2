/*
 * Operations a page calls on the player that plays its list videos outside the list. The page can
 * start play for a card, stop it, keep the player aligned with the card's position or container,
 * send simple integer commands, and read the play state and current video id.
 */
package com.kg.v1.index.base;

import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.view.PositionedCardView;

public interface OuterSquarePlayCooperation {

    boolean isInPlayStatus();

    /**
     * 同步视频位置
     */
    void syncLocation();

    void simpleCmd(int cmd);

    /**
     * 停止播放
     */
    void stopPlay();

    /**
     * 播放指定的视频
     */
    void play(CardItem dataItem, CardEventItem eventItem, String frommasterId, OuterSquareCmdListener cmdListener);

    /**
     * 播放指定的视频
     */
    void squarePlay(CardItem dataItem, PositionedCardView positionedCardView, String frommasterId, OuterSquareCmdListener cmdListener);

    /**
     * 更新视频所在的播放容器
     */
    void updateSyncView(CardItem dataItem, PositionedCardView positionedCardView);

    String getCurrentPlayVideoId();
}
