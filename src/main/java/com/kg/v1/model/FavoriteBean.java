package com.kg.v1.model;

import com.kg.v1.view.Tips;
import com.briledex.v1.net.ApiUrls;

/**
 * Which of the user's video lists a FavoriteFragment shows and edits: 0 favourites, 1 liked
 * videos, 2 play history.
 */
public class FavoriteBean {
    private final int type;

    public FavoriteBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getRequestUri() {
        return type == 0 ? ApiUrls.favoriteListUrl : type == 1 ? ApiUrls.upVideoListUrl : ApiUrls.historyListUrl;
    }

    /** Batch delete, with the video ids in "list" and their content ids in "clist". */
    public String getOperateUrl() {
        return type == 0 ? ApiUrls.favoriteDelsUrl : type == 1 ? ApiUrls.upVideoDelsUrl : ApiUrls.historyDelsUrl;
    }

    public Tips.TipType getTipType() {
        return Tips.TipType.SimpleTextTip;
    }
}
