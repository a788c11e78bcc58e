package com.fanzhou.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/** A popup list of texts anchored on a view; a tapped item is handed to the listener by its text. */
public class ListPopupMenu {
    private PopupWindow popupWindow;
    private OnMenuItemClickListener onMenuItemClickListener;

    public void setItems(Context context, final List<String> items) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onMenuItemClick(items.get(position));
                }
            }
        });
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setup(Context context, List<String> items) {
        setItems(context, items);
    }

    /** Shows the list below the anchor, aligned by gravity (e.g. Gravity.RIGHT). */
    public void show(View anchor, int gravity) {
        popupWindow.showAsDropDown(anchor, 0, 0, gravity);
    }

    public void showAt(View anchor, int gravity) {
        show(anchor, gravity);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(String item);
    }
}
