/*
 * init builds the popup and setListener forwards taps; they can run in either order, since the
 * base class reads its listener only when a row is tapped.
 */
package com.fanzhou.widget;

import android.app.Activity;

import java.util.List;

/** ListPopupMenu under the names the notice list calls. */
public class ActionPopupMenu extends ListPopupMenu {

    public void init(Activity activity, List<String> items) {
        setItems(activity, items);
    }

    /**
     * Replaces any earlier click listener, because the base class keeps just one, and passes the
     * tapped text through unchanged.
     */
    public void setListener(final OnItemSelectedListener listener) {
        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String item) {
                listener.onItemSelected(item);
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }
}
