/*
 * setup must run before showAt, show, dismiss or setOnDismissListener, which all use the popup it
 * creates. Calling setup again builds a new popup, and the old one's dismiss listener does not
 * carry over. The click listener lives on this object rather than on the popup, so it can be set
 * before or after setup and survives a rebuild.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/** A popup list of texts under an anchor; a tap hands the item's text to the listener. */
public class ListPopupMenu {
    private PopupWindow popup;
    private OnMenuItemClickListener onMenuItemClickListener;

    public void setup(Context context, List<String> items) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // 12dp in whole pixels, truncated; rows get twice this on the left and right and once on
        // the top and bottom.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (String item : items) {
            TextView row = new TextView(context);
            row.setText(item);
            row.setTextColor(0xFF333333);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            // Each row reads the listener field at tap time and passes its own text, so the
            // listener cannot tell rows with the same text apart.
            row.setOnClickListener(v -> {
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onMenuItemClick(item);
                }
            });
            list.addView(row);
        }
        // A focusable popup sized to its rows; with outside touches allowed, a tap outside
        // dismisses it.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
    }

    public void setItems(Context context, List<String> items) {
        setup(context, items);
    }

    public void showAt(View anchor, int gravity) {
        popup.showAsDropDown(anchor, 0, 0, gravity);
    }

    public void show(View anchor, int gravity) {
        showAt(anchor, gravity);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void dismiss() {
        popup.dismiss();
    }

    /**
     * Returns false before setup instead of failing.
     */
    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(String item);
    }
}
