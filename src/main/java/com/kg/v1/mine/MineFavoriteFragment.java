/*
 * Hosts a FavoriteFragment in R.id.container below a title bar with back and edit buttons.
 * onCreateView reuses a child the child manager already holds, or else adds a new one. Either way
 * it configures the child with createFavoriteBean, so a subclass can override that and
 * getTitleResId to show another list in the same frame. Back first goes to the list, which may
 * consume it.
 */
package com.kg.v1.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.model.FavoriteBean;
import com.briledex.v1.callback.CommandListener;

/**
 * The favourites screen: a title bar with back and edit, over a FavoriteFragment of the user's
 * favourite videos.
 */
public class MineFavoriteFragment extends Fragment implements View.OnClickListener, CommandListener {
    private FavoriteFragment listFragment;

    protected FavoriteBean createFavoriteBean() {
        // 0 selects the list shown by this class; subclasses return their own bean.
        return new FavoriteBean(0);
    }

    protected int getTitleResId() {
        return R.string.kg_favorites;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kg_mine_favorite_ui, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getTitleResId());
        view.findViewById(R.id.title_back_img).setOnClickListener(this);
        view.findViewById(R.id.title_more_tx).setOnClickListener(this);
        // After recreation the child manager restores the list, and adding another would put two
        // lists in the container.
        Fragment child = getChildFragmentManager().findFragmentById(R.id.container);
        if (child instanceof FavoriteFragment) {
            listFragment = (FavoriteFragment) child;
        } else {
            listFragment = new FavoriteFragment();
            getChildFragmentManager().beginTransaction().add(R.id.container, listFragment).commit();
        }
        // Set on every view creation, covering a restored child as well as a new one.
        listFragment.setFavoriteBean(createFavoriteBean());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_img) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.title_more_tx) {
            listFragment.switchEditMode();
        }
    }

    /** Back first leaves the edit mode. */
    @Override
    public boolean onBackPressed() {
        // False when no list exists yet, letting the activity handle back.
        return listFragment != null && listFragment.onBackPressed();
    }
}
