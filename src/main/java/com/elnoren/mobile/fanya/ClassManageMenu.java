/*
 * Builds a ListPopupMenu from a copy of the two mode labels, marks the label at the current mode
 * index, and forwards a pick to the OnModeSelectListener. setMode and setOnModeSelectListener must
 * both be called before show.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.fanzhou.widget.ListPopupMenu;

import java.util.Arrays;
import java.util.List;

/** Under the title: show all students (mode 0) or them by group (mode 1); the current one is ticked. */
public class ClassManageMenu {
    private static final String[] MODES = {"全部成员", "按分组查看"};
    private final Activity activity;
    private final TextView anchor;
    private int mode;
    private OnModeSelectListener listener;

    public ClassManageMenu(Activity activity, TextView anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Cloning keeps the mark off the shared MODES array, so each show starts from plain
        // labels; mode must be 0 or 1 or set() throws.
        final List<String> items = Arrays.asList(MODES.clone());
        items.set(mode, "✓ " + items.get(mode));
        final ListPopupMenu menu = new ListPopupMenu();
        menu.setItems(activity, items);
        menu.show(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        menu.setOnMenuItemClickListener(item -> {
            menu.dismiss();
            // Looks the item up in the marked list, so a pick maps to its index: 0 calls
            // onAllSelected, anything else onGroupedSelected.
            if (items.indexOf(item) == 0) {
                listener.onAllSelected();
            } else {
                listener.onGroupedSelected();
            }
        });
    }

    public interface OnModeSelectListener {
        void onAllSelected();

        void onGroupedSelected();
    }
}
