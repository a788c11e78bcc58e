package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the swipe-menu RecyclerView library (com.yanzhenjie.recyclerview.swipe):
 * only the members the app calls. The items of one side's menu, in the order they were added.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    /** Adds an item. */
    public void a(SwipeMenuItem item) {
        items.add(item);
    }
}
