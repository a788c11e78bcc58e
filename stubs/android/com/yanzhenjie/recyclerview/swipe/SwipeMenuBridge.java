package com.yanzhenjie.recyclerview.swipe;

/**
 * Part of the stand-in for the swipe-menu RecyclerView library (com.yanzhenjie.recyclerview.swipe):
 * only the members the app calls. What a menu tap hands the listener.
 */
public class SwipeMenuBridge {
    private final SwipeMenuRecyclerView.Row row;
    private final int position;

    SwipeMenuBridge(SwipeMenuRecyclerView.Row row, int position) {
        this.row = row;
        this.position = position;
    }

    /** The item's position in its menu. */
    public int b() {
        return position;
    }

    /** The row's adapter position. */
    public int c() {
        return row.getAdapterPosition();
    }

    /** Closes the menu. */
    public void d() {
        row.setOpen(false);
    }
}
