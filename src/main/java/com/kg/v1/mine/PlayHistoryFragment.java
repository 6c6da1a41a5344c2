package com.kg.v1.mine;

import com.lanveto.player.R;
import com.kg.v1.model.FavoriteBean;

/**
 * The play history screen: the favourites screen over the list of videos the user played.
 */
public class PlayHistoryFragment extends MineFavoriteFragment {

    @Override
    protected FavoriteBean createFavoriteBean() {
        return new FavoriteBean(2);
    }

    @Override
    protected int getTitleResId() {
        return R.string.kg_play_history;
    }
}
