/*
 * Backs a list with one LabelView row per folder, in the order of the caller's list. It holds that
 * list itself, so later changes to it show after a notifyDataSetChanged. Each getView decides
 * whether the folder is the current one, colours the label grey or dark to match, and binds a
 * click. The click either toasts or reports the folder to the listener. The setters take effect on
 * the next bind, not on rows already drawn.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.widget.LabelView;
import com.fanzhou.util.ToastUtils;

import java.util.List;

/**
 * The folders a notice can move to. The folder the notices sit in (the current folder, or the
 * notice's own) is grey and refuses the move; a tap on another reaches the FolderSelectListener.
 */
public class MoveFolderAdapter extends BaseAdapter {
    private final Context context;
    private final List<Folders> folders;
    private FolderSelectListener folderSelectListener;
    /**
     * Either this or noticeInfo may be null, and a row counts as current when it matches either
     * one.
     */
    private Folders currentFolder;
    private NoticeInfo noticeInfo;

    public interface FolderSelectListener {
        void onFolderSelected(Folders folders);
    }

    public MoveFolderAdapter(Context context, List<Folders> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setFolderSelectListener(FolderSelectListener folderSelectListener) {
        this.folderSelectListener = folderSelectListener;
    }

    public void setCurrentFolder(Folders currentFolder) {
        this.currentFolder = currentFolder;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a LabelView; otherwise a new one is built.
        LabelView row = convertView instanceof LabelView ? (LabelView) convertView : new LabelView(context);
        final Folders folder = folders.get(position);
        // Example: currentFolder is null and the notice's folderId is 7. The folder with id 7 is
        // grey and refuses the move, and every other row reports its folder.
        final boolean current = (currentFolder != null && currentFolder.getId() == folder.getId())
                || (noticeInfo != null && noticeInfo.getFolderId() == folder.getId());
        row.setLabelTextColor(context.getResources().getColor(current ? R.color.color_808080 : R.color.color_333333));
        row.initStyle();
        row.setLabel(folder.getFolderName());
        row.updateStyle();
        // A new listener on each bind captures this row's folder and flag, so a recycled row never
        // keeps the previous folder.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the current folder only shows a fixed toast. When no listener is set,
                // taps on other rows do nothing.
                if (current) {
                    ToastUtils.showText(context, "同一目录下不能移动");
                } else if (folderSelectListener != null) {
                    folderSelectListener.onFolderSelected(folder);
                }
            }
        });
        return row;
    }
}
