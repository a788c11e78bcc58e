package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Part of the stand-in for the swipe-menu RecyclerView library (com.yanzhenjie.recyclerview.swipe):
 * only the members the app calls. A RecyclerView whose rows show their right menu (from the creator,
 * per view type) as buttons beside the row when swiped left, and close it when swiped right or when
 * another row is touched.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    private final int touchSlop;
    private SwipeMenuCreator creator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private SwipeItemClickListener itemClickListener;
    private float downX;
    private float downY;
    private Row touched;
    private Row open;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return swipe(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return swipe(e) || super.onTouchEvent(e);
    }

    /** True while a horizontal swipe on a row is under way: left opens its menu, right closes it. */
    private boolean swipe(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            View child = findChildViewUnder(downX, downY);
            touched = child == null ? null : (Row) getChildViewHolder(child);
            if (open != null && open != touched) {
                open.setOpen(false);
            }
            return false;
        }
        float dx = e.getX() - downX;
        if (touched == null || Math.abs(dx) < touchSlop || Math.abs(dx) < Math.abs(e.getY() - downY)) {
            return false;
        }
        if (e.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            touched.setOpen(dx < 0);
        }
        return true;
    }

    /** A row: the adapter's own view with the menu buttons beside it. */
    class Row extends ViewHolder {
        final ViewHolder inner;
        final LinearLayout menu;
        int menuWidth;

        Row(FrameLayout frame, ViewHolder inner, SwipeMenu right) {
            super(frame);
            this.inner = inner;
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(inner.itemView);
            menu = new LinearLayout(frame.getContext());
            for (int i = 0; i < right.items.size(); i++) {
                SwipeMenuItem item = right.items.get(i);
                TextView button = new TextView(frame.getContext());
                button.setText(item.title);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundColor(item.background);
                button.setTextColor(item.textColor);
                button.setTextSize(item.textSize);
                final int position = i;
                button.setOnClickListener(v -> {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.a(new SwipeMenuBridge(this, position));
                    }
                });
                menu.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
                menuWidth += item.width;
            }
            menu.setVisibility(View.GONE);
            frame.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            inner.itemView.setOnClickListener(v -> {
                if (itemClickListener != null && getAdapterPosition() != NO_POSITION) {
                    itemClickListener.a(v, getAdapterPosition());
                }
            });
        }

        void setOpen(boolean opened) {
            opened &= menuWidth > 0;
            menu.setVisibility(opened ? View.VISIBLE : View.GONE);
            inner.itemView.setTranslationX(opened ? -menuWidth : 0);
            if (opened) {
                open = this;
            } else if (open == this) {
                open = null;
            }
        }
    }

    /** Wraps the app's adapter: its rows get their menus, its changes pass on. */
    @SuppressWarnings("unchecked")
    private class MenuAdapter extends Adapter<Row> {
        private final Adapter<ViewHolder> inner;

        MenuAdapter(Adapter<ViewHolder> inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            SwipeMenu left = new SwipeMenu();
            SwipeMenu right = new SwipeMenu();
            if (creator != null) {
                creator.onCreateMenu(left, right, viewType);
            }
            return new Row(new FrameLayout(parent.getContext()), inner.onCreateViewHolder(parent, viewType), right);
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            row.setOpen(false);
            inner.onBindViewHolder(row.inner, position);
        }
    }
}
