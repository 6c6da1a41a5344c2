package com.kg.v1.pulltorefresh.view;

/**
 * Told each time the refreshable list scrolls.
 */
public interface OnScrollChangeListener {
    void onScrollChanged();
}
