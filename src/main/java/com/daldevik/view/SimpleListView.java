package com.daldevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A plain list, declared in layouts under this name.
 */
public class SimpleListView extends ListView {

    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
