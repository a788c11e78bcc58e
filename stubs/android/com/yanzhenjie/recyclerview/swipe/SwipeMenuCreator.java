package com.yanzhenjie.recyclerview.swipe;

/**
 * Part of the stand-in for the swipe-menu RecyclerView library (com.yanzhenjie.recyclerview.swipe):
 * only the members the app calls. Fills a row's menus; called once per row view type.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
