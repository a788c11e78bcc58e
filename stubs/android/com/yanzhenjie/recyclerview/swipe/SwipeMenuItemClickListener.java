package com.yanzhenjie.recyclerview.swipe;

/**
 * Part of the stand-in for the swipe-menu RecyclerView library (com.yanzhenjie.recyclerview.swipe):
 * only the members the app calls. A tap on a menu item.
 */
public interface SwipeMenuItemClickListener {
    void a(SwipeMenuBridge menuBridge);
}
