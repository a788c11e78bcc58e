package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can offer actions through a swipe menu. In MODE_SWIPE, a horizontal swipe
 * to the left on a row shows that row's child tagged "swipeMenu" (when it is enabled), a swipe to
 * the right closes it; one menu is open at a time.
 */
public class SwipeListView extends ListView {
    public static final int MODE_NONE = 0;
    public static final int MODE_SWIPE = 1;
    private int swipeMode = MODE_NONE;
    private boolean swipeEnabled = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private View openMenu;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void closeSwipeItem() {
        if (openMenu != null) {
            openMenu.setVisibility(GONE);
            openMenu = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeMode != MODE_SWIPE || !swipeEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
        } else if (action == MotionEvent.ACTION_MOVE && !swiping) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                closeSwipeItem();
                View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                View menu = row == null ? null : row.findViewWithTag("swipeMenu");
                if (dx < 0 && menu != null && menu.isEnabled()) {
                    menu.setVisibility(VISIBLE);
                    openMenu = menu;
                }
                // the list and the row forget the press: no click, no long press
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return swiping || super.dispatchTouchEvent(ev);
    }
}
