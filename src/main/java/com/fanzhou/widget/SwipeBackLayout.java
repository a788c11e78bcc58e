/*
 * init must run before touches arrive; until then edge stays 0 and only a press at x 0 or less is
 * tracked. The layout claims a rightward drag that began in the left 24dp strip, and on release it
 * calls the listener if the drag covered more than a third of its width.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** Wraps a screen's content: a swipe to the right that starts at the left edge closes it. */
public class SwipeBackLayout extends FrameLayout {
    private OnSwipeBackListener onSwipeBackListener;
    private int edge;
    /**
     * Down x of a press inside the edge strip, or -1 when no press is tracked.
     */
    private float downX = -1;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void init() {
        edge = (int) (24 * getResources().getDisplayMetrics().density);
    }

    public void setOnSwipeBackListener(OnSwipeBackListener onSwipeBackListener) {
        this.onSwipeBackListener = onSwipeBackListener;
    }

    public View wrap(View content) {
        addView(content);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX() <= edge ? ev.getX() : -1;
        }
        // The gesture is taken only once the finger has moved right past the touch slop, so taps
        // and vertical moves still reach the children.
        return downX >= 0 && ev.getAction() == MotionEvent.ACTION_MOVE
                && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (downX >= 0 && ev.getAction() == MotionEvent.ACTION_UP) {
            // Example: a width of 1080 needs a drag of more than 360px; a shorter release just
            // stops tracking.
            if (ev.getX() - downX > getWidth() / 3f && onSwipeBackListener != null) {
                onSwipeBackListener.onSwipeBack();
            }
            downX = -1;
        }
        // Returning true while tracking keeps the rest of the gesture coming here; after the
        // release it is false.
        return downX >= 0;
    }

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }
}
