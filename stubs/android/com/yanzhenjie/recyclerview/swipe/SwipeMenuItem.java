package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

/**
 * Part of the stand-in for the swipe-menu RecyclerView library (com.yanzhenjie.recyclerview.swipe):
 * only the members the app calls. One menu button, built fluently.
 */
public class SwipeMenuItem {
    int background;
    String title;
    int textColor;
    int textSize;
    int width;
    int height;

    public SwipeMenuItem(Context context) {
    }

    /** Background color. */
    public SwipeMenuItem c(int color) {
        background = color;
        return this;
    }

    /** Title. */
    public SwipeMenuItem a(String title) {
        this.title = title;
        return this;
    }

    /** Text color. */
    public SwipeMenuItem g(int color) {
        textColor = color;
        return this;
    }

    /** Text size in sp. */
    public SwipeMenuItem h(int sp) {
        textSize = sp;
        return this;
    }

    /** Width in px. */
    public SwipeMenuItem j(int px) {
        width = px;
        return this;
    }

    /** Height in px or a LayoutParams constant. */
    public SwipeMenuItem k(int px) {
        height = px;
        return this;
    }
}
