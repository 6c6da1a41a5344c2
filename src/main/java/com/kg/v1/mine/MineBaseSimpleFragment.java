/*
 * Base for a MineBaseActivity screen built from a single layout. onCreateView inflates the
 * subclass layout only once and caches it in mRootView, so a later view creation returns the same
 * tree without repeating setup. It wires the tips view and the back-and-title bar according to the
 * overridable flags, then calls initView. With showLoading true, the default, the layout must
 * contain R.id.tips; with needTitleNav it must contain title_back_img and title.
 */
package com.kg.v1.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.base.AbsHandlerFragment;
import com.kg.v1.view.Tips;
import com.briledex.v1.callback.CommandListener;

/**
 * A MineBaseActivity screen from one layout: the content layout, with an optional title bar (back
 * and title) and loading tips in it.
 */
public abstract class MineBaseSimpleFragment extends AbsHandlerFragment implements Tips.TipCallback, CommandListener {

    protected View mRootView;

    protected Tips mTips;

    protected abstract int getContentLayoutResID();

    protected abstract int getTitleResId();

    protected abstract void initView(View view);

    protected boolean needTitleNav() {
        return false;
    }

    protected boolean showLoading() {
        return true;
    }

    protected boolean tipShouldCover() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached tree, so initView runs once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(getContentLayoutResID(), container, false);
            if (showLoading()) {
                mTips = (Tips) mRootView.findViewById(R.id.tips);
                if (tipShouldCover()) {
                    // Only setStyle(true) is ever applied here; without tipShouldCover the tips
                    // keep their default style.
                    mTips.setStyle(true);
                }
                mTips.setTipCallback(this);
            }
            if (needTitleNav()) {
                mRootView.findViewById(R.id.title_back_img).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
                // A title id of 0 or less leaves the layout's own title text unchanged.
                if (getTitleResId() > 0) {
                    ((TextView) mRootView.findViewById(R.id.title)).setText(getTitleResId());
                }
            }
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    protected void handleMessageImpl(Message msg) {
    }

    @Override
    public boolean onBackPressed() {
        // False lets MineBaseActivity carry on with its normal back handling.
        return false;
    }

    @Override
    public void onRequestRetry() {
    }

    @Override
    public void onRequestJump() {
    }
}
