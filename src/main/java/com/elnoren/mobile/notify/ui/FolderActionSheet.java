/*
 * Wraps ListPopupMenu. init sets the item texts, and setListener adapts the menu's item click to
 * OnActionSelectedListener by handing on the tapped item's text.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;

import com.fanzhou.widget.ListPopupMenu;

import java.util.List;

/** The notice list's menu: ListPopupMenu under the names the notice list calls. */
public class FolderActionSheet extends ListPopupMenu {

    public void init(Activity activity, List<String> actions) {
        setItems(activity, actions);
    }

    public void setListener(final OnActionSelectedListener listener) {
        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String item) {
                // The action is the item's text itself, so callers compare it with the strings
                // they passed to init.
                listener.onActionSelected(item);
            }
        });
    }

    public interface OnActionSelectedListener {
        void onActionSelected(String action);
    }
}
