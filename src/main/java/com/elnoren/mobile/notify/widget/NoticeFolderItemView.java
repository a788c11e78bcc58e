/*
 * Inflates one folder row, and setFolder binds a Folders to it each time the adapter reuses the
 * view. The view keeps that folder, so its swipe-menu buttons report it to the FolderItemListener.
 * The top button calls hideFolder or topFolder depending on the folder's pinned state when tapped.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;

/**
 * The folder row: name, notice count, unread count and pinned mark, a check box the adapter
 * shows, and a swipe menu (top or cancel top, edit, delete) that calls the FolderItemListener.
 */
public class NoticeFolderItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Public; this class never changes the box's visibility or checked state.
     */
    public CheckBox checkBox;
    private final TextView tvName;
    private final TextView tvCount;
    private final TextView tvUnread;
    private final View tvTop;
    private final View swipeMenu;
    private final TextView btnTop;
    /**
     * The folder from the last setFolder; the buttons act on it, so setFolder must run before any
     * click.
     */
    private Folders folder;
    private FolderItemListener folderItemListener;

    public interface FolderItemListener {
        void hideFolder(Folders folders);

        void topFolder(Folders folders);

        void editFolder(Folders folders);

        void confirmDeleteFolder(Folders folders);

        void onFolderClick(Folders folders);
    }

    public NoticeFolderItemView(Context context) {
        super(context);
        inflate(context, R.layout.item_notice_folder, this);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        tvName = (TextView) findViewById(R.id.tvName);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvUnread = (TextView) findViewById(R.id.tvUnread);
        tvTop = findViewById(R.id.tvTop);
        swipeMenu = findViewById(R.id.swipeMenu);
        btnTop = (TextView) findViewById(R.id.btnTop);
        btnTop.setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
    }

    public void setNoticeFolderItemListener(FolderItemListener folderItemListener) {
        this.folderItemListener = folderItemListener;
    }

    public void setFolder(Folders folder, boolean choiceModel) {
        this.folder = folder;
        tvName.setText(folder.getFolderName());
        tvCount.setText(getContext().getString(R.string.notice_folder_count, folder.getNoticeCount()));
        tvUnread.setText(String.valueOf(folder.getNoReadCount()));
        // The unread badge is hidden at 0; a count of 3 shows "3".
        tvUnread.setVisibility(folder.getNoReadCount() > 0 ? VISIBLE : GONE);
        tvTop.setVisibility(folder.getTop() == 1 ? VISIBLE : GONE);
        // The label matches what a tap will do: a pinned folder (top 1) shows cancel top.
        btnTop.setText(folder.getTop() == 1 ? R.string.notice_cancel_top : R.string.notice_top);
        // Rebinding a reused row closes any menu left open; in choice mode the menu is disabled.
        swipeMenu.setVisibility(GONE);
        swipeMenu.setEnabled(!choiceModel);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the buttons do nothing.
        if (folderItemListener == null) {
            return;
        }
        if (v == btnTop) {
            // Pinned folders go to hideFolder, all others to topFolder.
            if (folder.getTop() == 1) {
                folderItemListener.hideFolder(folder);
            } else {
                folderItemListener.topFolder(folder);
            }
        } else if (v.getId() == R.id.btnEdit) {
            folderItemListener.editFolder(folder);
        } else {
            folderItemListener.confirmDeleteFolder(folder);
        }
    }
}
