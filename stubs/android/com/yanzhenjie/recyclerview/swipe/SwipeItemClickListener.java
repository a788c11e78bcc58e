package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

/**
 * Part of the stand-in for the swipe-menu RecyclerView library (com.yanzhenjie.recyclerview.swipe):
 * only the members the app calls. A tap on a row itself.
 */
public interface SwipeItemClickListener {
    void a(View view, int position);
}
