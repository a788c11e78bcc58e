package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView whose rows can offer actions through a swipe menu. */
public class SwipeListView extends ListView {
    public static final int MODE_NONE = 0;
    public static final int MODE_SWIPE = 1;
    private int swipeMode = MODE_NONE;
    private boolean swipeEnabled = true;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void closeSwipeItem() {
    }
}
