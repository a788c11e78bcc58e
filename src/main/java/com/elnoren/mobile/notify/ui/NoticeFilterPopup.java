package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** The title's filter: all, received, letters, approvals, the chosen one marked. */
public class NoticeFilterPopup {
    private static final int[] ITEMS = {R.string.pcenter_notes_all, R.string.pcenter_contents_Notice,
            R.string.pcenter_letter, R.string.pcenter_notice_shenpi};
    private final Activity activity;
    private final TextView anchor;
    private PopupWindow popup;
    private FilterListener listener;

    public NoticeFilterPopup(Activity activity, TextView anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void show(int selectedIndex) {
        LinearLayout items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < ITEMS.length; i++) {
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(ITEMS[i]);
            item.setPadding(48, 24, 48, 24);
            item.setTextColor(i == selectedIndex ? activity.getResources().getColor(R.color.filter_selected) : Color.DKGRAY);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    select(index);
                }
            });
            items.addView(item);
        }
        popup = new PopupWindow(items, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        popup.showAsDropDown(anchor);
    }

    private void select(int index) {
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
