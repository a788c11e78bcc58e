/*
 * Builds a fresh ListPopupMenu on every show call from four fixed string resources, marking the
 * entry at the given index with a check. A tap dismisses the menu and turns the tapped entry's
 * position into one FilterListener callback. Any dismissal calls onDismiss.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.widget.ListPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The title's filter: all, received, letters, approvals, the chosen one ticked. */
public class NoticeFilterPopup {
    /**
     * The order here is the index order that select maps to callbacks: 0 all, 1 received, 2
     * letters, 3 approval.
     */
    private static final int[] ITEMS = {R.string.pcenter_notes_all, R.string.pcenter_contents_Notice,
            R.string.pcenter_letter, R.string.pcenter_notice_shenpi};
    private final Activity activity;
    private final TextView anchor;
    private ListPopupMenu menu;
    private FilterListener listener;

    public NoticeFilterPopup(Activity activity, TextView anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return menu != null && menu.isShowing();
    }

    public void dismiss() {
        if (menu != null) {
            menu.dismiss();
        }
    }

    public void show(int selectedIndex) {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < ITEMS.length; i++) {
            // With selectedIndex 1 only the second entry gets the "✓ " prefix; an index outside 0
            // to 3 marks none.
            items.add((i == selectedIndex ? "✓ " : "") + activity.getString(ITEMS[i]));
        }
        menu = new ListPopupMenu();
        menu.setItems(activity, items);
        menu.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        menu.show(anchor, Gravity.TOP | Gravity.START);
        menu.setOnMenuItemClickListener(item -> {
            dismiss();
            // The position is found again by matching the tapped label's text in the list that was
            // built above.
            select(items.indexOf(item));
        });
    }

    private void select(int index) {
        // With no listener a tap only closes the menu.
        if (listener == null) {
            return;
        }
        if (index == 0) {
            listener.onAllSelected();
        } else if (index == 1) {
            listener.onReceivedSelected();
        } else if (index == 2) {
            listener.onLettersSelected();
        } else {
            listener.onApprovalSelected();
        }
    }

    public interface FilterListener {
        void onAllSelected();

        void onReceivedSelected();

        void onLettersSelected();

        void onApprovalSelected();

        void onDismiss();
    }
}
