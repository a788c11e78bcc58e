/* Stand-in for the swipe-menu RecyclerView library (com.yanzhenjie.recyclerview.swipe): only the members the app calls. */
package com.yanzhenjie.recyclerview.swipe;

/** A tap on a menu item. */
public interface SwipeMenuItemClickListener {
    void a(SwipeMenuBridge menuBridge);
}
