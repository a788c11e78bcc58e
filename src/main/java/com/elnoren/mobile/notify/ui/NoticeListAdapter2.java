/*
 * Backs a ListView that mixes folder rows and notice rows from one list of Parcelables.
 * getItemViewType picks a row type from each item's runtime class, and getView reuses or creates
 * the matching item view and binds it. In choice mode, the folders and notices lists act as the
 * checked sets: a row is shown checked when its id equals the id of an entry there. The caller
 * sets choiceModel, from and the listeners, then refreshes the list so they take effect.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.widget.NoticeFolderItemView;
import com.elnoren.mobile.notify.widget.NoticeItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表数据适配器
 */
public class NoticeListAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the list passed to the constructor. Rows read the caller's list directly, so its
     * changes appear after notifyDataSetChanged.
     */
    private List<Parcelable> items = new ArrayList<>();
    /**
     * Holds the checked folders, not all folder rows, and is matched by id in isFolderChecked.
     */
    private List<Folders> folders = new ArrayList<>();
    /**
     * Holds the checked notices, matched by id in isNoticeChecked.
     */
    private List<NoticeInfo> notices = new ArrayList<>();
    private NoticeItemView.DeleteItemListener deleteItemListener;
    private NoticeFolderItemView.FolderItemListener folderItemListener;
    /**
     * Compared with CommonConstants.FROM_SELECT_NOTICE to hide folder checkboxes, and handed on to
     * each notice view.
     */
    private int from;//从哪个界面进入
    private boolean clickable = false;
    private boolean singleChoice = false;
    private boolean choiceModel = false;
    /**
     * Ordinals 0 and 1 serve as the view type ids. getViewTypeCount returns the number of
     * constants, so a new constant extends both.
     */
    public enum ItemType {
        TYPE_FOLDER,
        TYPE_NOTICE
    }

    public List<Folders> getFolders() {
        return folders;
    }

    public void setFolders(List<Folders> folders) {
        this.folders = folders;
    }

    public List<NoticeInfo> getNotices() {
        return notices;
    }

    public void setNotices(List<NoticeInfo> notices) {
        this.notices = notices;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public NoticeListAdapter2(Context context, List<Parcelable> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);
        int type = getItemViewType(position);
        if (type == ItemType.TYPE_FOLDER.ordinal()) {
            // The folder branch casts convertView without a check, relying on ListView to recycle
            // only views of the same type; the notice branch checks with instanceof.
            NoticeFolderItemView folderItemView = (convertView == null) ? new NoticeFolderItemView(context) : (NoticeFolderItemView) convertView;
            bindFolderItem(folderItemView, (Folders) object);
            return folderItemView;
        } else if (type == ItemType.TYPE_NOTICE.ordinal()) {
            NoticeItemView noticeItemView = !(convertView instanceof NoticeItemView) ? new NoticeItemView(context) : (NoticeItemView) convertView;
            bindNoticeItem(noticeItemView, (NoticeInfo) object);
            return noticeItemView;
        }
        return convertView;
    }

    private void bindFolderItem(NoticeFolderItemView folderItemView, Folders folder) {
        // Folder checkboxes appear only in choice mode and not when entered from
        // FROM_SELECT_NOTICE; otherwise they are hidden.
        if (choiceModel && from != CommonConstants.FROM_SELECT_NOTICE) {
            folderItemView.checkBox.setVisibility(View.VISIBLE);
            folderItemView.checkBox.setChecked(isFolderChecked(folder));
        } else {
            folderItemView.checkBox.setVisibility(View.GONE);
        }
        folderItemView.setFolder(folder, choiceModel);
        folderItemView.setNoticeFolderItemListener(folderItemListener);
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof NoticeInfo) {
            return ItemType.TYPE_NOTICE.ordinal();
        } else if (object instanceof Folders) {
            return ItemType.TYPE_FOLDER.ordinal();
        }
        // IGNORE_ITEM_VIEW_TYPE equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are never
        // recycled, and getView returns convertView as given.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    private void bindNoticeItem(NoticeItemView noticeItemView, NoticeInfo noticeInfo) {
        noticeItemView.setChoiceModel(choiceModel);
        noticeItemView.setFrom(from);
        noticeItemView.setNoticeInfo(noticeInfo);
        noticeItemView.setDeleteItemListener(deleteItemListener);
        // Checked state is set only in choice mode; outside it, the checkbox is left as the view
        // has it.
        if (choiceModel) {
            if (isNoticeChecked(noticeInfo)) {
                noticeItemView.checkBox.setChecked(true);
            } else {
                noticeItemView.checkBox.setChecked(false);
            }
        }
    }

    public void setDeleteItemListener(NoticeItemView.DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public void setFolderItemListener(NoticeFolderItemView.FolderItemListener folderItemListener) {
        this.folderItemListener = folderItemListener;
    }

    private boolean isNoticeChecked(NoticeInfo info) {
        // A null set counts as nothing checked. Example: checked ids [4, 9] and a notice with id 9
        // return true on the second comparison.
        if (notices == null) {
            return false;
        }
        for (NoticeInfo noticeInfo : notices) {
            if (noticeInfo.getId() == info.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter named folders is this row's folder, while this.folders is the checked set
     * searched by id.
     */
    private boolean isFolderChecked(Folders folders) {
        if (this.folders == null) {
            return false;
        }
        for (Folders folder : this.folders) {
            if (folder.getId() == folders.getId()) {
                return true;
            }
        }
        return false;
    }
}
