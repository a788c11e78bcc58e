/*
 * Binds one notice row. setChoiceModel and setFrom must be called before setNoticeInfo, which
 * reads them to show the check box and to enable or disable the swipe menu. The row keeps the
 * bound notice, and its menu buttons report that notice to the DeleteItemListener. Which buttons
 * show, and what the top button does, depend on the notice's top, send_sign and status values.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyFragment;

/**
 * The notice row: title, sender, time, read state and pinned mark, a check box in choice mode,
 * and a swipe menu (top or cancel top, recall for sent notices, move, delete) that calls the
 * DeleteItemListener.
 */
public class NoticeItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Public, so the adapter can set and read the checked state.
     */
    public CheckBox checkBox;
    private final TextView tvTitle;
    private final TextView tvSender;
    private final TextView tvTime;
    private final TextView tvState;
    private final View tvTop;
    private final View swipeMenu;
    private final TextView btnTop;
    private final View btnRecall;
    private NoticeInfo noticeInfo;
    private DeleteItemListener deleteItemListener;
    /**
     * Read only in setNoticeInfo; it defaults to false.
     */
    private boolean choiceModel;
    /**
     * Compared with CommonConstants.FROM_SELECT_NOTICE in setNoticeInfo; it defaults to 0.
     */
    private int from;

    public interface DeleteItemListener {
        void confirmRecall(NoticeInfo noticeInfo);

        void topNotice(NoticeInfo noticeInfo);

        void cancelTopNotice(NoticeInfo noticeInfo);

        void moveNoticeToFolder(NoticeInfo noticeInfo);

        void confirmDeleteNotice(NoticeInfo noticeInfo);
    }

    public NoticeItemView(Context context) {
        super(context);
        inflate(context, R.layout.item_notice, this);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSender = (TextView) findViewById(R.id.tvSender);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvState = (TextView) findViewById(R.id.tvState);
        tvTop = findViewById(R.id.tvTop);
        swipeMenu = findViewById(R.id.swipeMenu);
        btnTop = (TextView) findViewById(R.id.btnTop);
        btnRecall = findViewById(R.id.btnRecall);
        btnTop.setOnClickListener(this);
        btnRecall.setOnClickListener(this);
        findViewById(R.id.btnMove).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public void setNoticeInfo(NoticeInfo info) {
        noticeInfo = info;
        // The check box is shown only in choice mode.
        checkBox.setVisibility(choiceModel ? VISIBLE : GONE);
        tvTitle.setText(info.getTitle());
        tvSender.setText(info.getCreaterName());
        tvTime.setText(NoticeBodyFragment.formatTime(info.getInsertTime()));
        // Notices with send_sign 1 show the read count out of all receivers; count_read 4 and
        // count_all 10 fill the string with 4 and 10.
        if (info.getSend_sign() == 1) {
            tvState.setText(getContext().getString(R.string.notice_sent_read, info.getCount_read(), info.getCount_all()));
        } else {
            // Other notices show unread for isread 0 and read for any other value.
            tvState.setText(info.getIsread() == 0 ? R.string.notice_unread : R.string.notice_read);
        }
        tvTop.setVisibility(info.getTop() == 1 ? VISIBLE : GONE);
        btnTop.setText(info.getTop() == 1 ? R.string.notice_cancel_top : R.string.notice_top);
        // Recall shows only when send_sign is 1 and status is not 1.
        btnRecall.setVisibility(info.getSend_sign() == 1 && info.getStatus() != 1 ? VISIBLE : GONE);
        // the swipe menu opens only outside choice mode and notice picking
        swipeMenu.setVisibility(GONE);
        swipeMenu.setEnabled(!choiceModel && from != CommonConstants.FROM_SELECT_NOTICE);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the buttons do nothing.
        if (deleteItemListener == null) {
            return;
        }
        if (v == btnTop) {
            // A pinned notice cancels top, any other is pinned, matching the label set in
            // setNoticeInfo.
            if (noticeInfo.getTop() == 1) {
                deleteItemListener.cancelTopNotice(noticeInfo);
            } else {
                deleteItemListener.topNotice(noticeInfo);
            }
        } else if (v == btnRecall) {
            deleteItemListener.confirmRecall(noticeInfo);
        } else if (v.getId() == R.id.btnMove) {
            deleteItemListener.moveNoticeToFolder(noticeInfo);
        } else {
            deleteItemListener.confirmDeleteNotice(noticeInfo);
        }
    }
}
