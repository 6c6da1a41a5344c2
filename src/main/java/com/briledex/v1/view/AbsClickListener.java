package com.briledex.v1.view;

import android.view.View;

/**
 * A click listener whose clicks go to {@link #onViewClick(View)}.
 */
public abstract class AbsClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
