/*
 * Shows a mix of folders and notices in NoticeListAdapter2 in choice mode. The checked rows are
 * kept in the folders and notices lists handed to that adapter. A tap toggles a row in one of
 * them. Move sends the checked notices to MoveNoticeFolderActivity, and on an OK result updates
 * the target folder's row and drops the checked rows. Delete sends one batch request and drops the
 * checked rows when the result is 1. Both paths end in removeChecked, which also sets the refresh
 * flag.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.prefs.PrefsUtils;
import com.fanzhou.task.LoadDataTask;
import com.fanzhou.task.SimpleTaskListener;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch edit of the rows in argument "mListData": a tap checks or unchecks a row; "move" moves the
 * checked notices (MoveNoticeFolderActivity), "delete" deletes the checked notices and folders.
 * Preference "isRefreshed" is 2 once something changed, else 1, for the list that opened it.
 */
public class NoticeFolderBatchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Matched in onActivityResult to recognise the answer from MoveNoticeFolderActivity.
     */
    private static final int REQUEST_MOVE = 1;
    /**
     * The list shown by the adapter; it is changed in place and then redrawn with
     * notifyDataSetChanged.
     */
    private ArrayList<Parcelable> rows;
    /**
     * The checked folders and notices, passed to the adapter in onCreateView; this class adds,
     * removes and clears them in place.
     */
    private final List<Folders> folders = new ArrayList<>();
    private final List<NoticeInfo> notices = new ArrayList<>();
    private NoticeListAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_batch, container, false);
        // A missing argument or key gives null, which is replaced by an empty list below, so the
        // adapter never gets null.
        rows = getArguments() == null ? null : getArguments().<Parcelable>getParcelableArrayList("mListData");
        if (rows == null) {
            rows = new ArrayList<>();
        }
        adapter = new NoticeListAdapter2(getActivity(), rows);
        adapter.setChoiceModel(true);
        adapter.setFolders(folders);
        adapter.setNotices(notices);
        ListView listView = (ListView) view.findViewById(R.id.lvRows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.notice_batch_edit);
        view.findViewById(R.id.btnLeft).setOnClickListener(this);
        view.findViewById(R.id.btnBatchMove).setOnClickListener(this);
        view.findViewById(R.id.btnBatchDelete).setOnClickListener(this);
        // Reset to 1 each time the view is built, so only a change made in this session sets 2.
        PrefsUtils.putInt(getActivity(), "isRefreshed", 1);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object row = parent.getItemAtPosition(position);
        // The row's class picks the list. remove returns false when the row was not checked, so
        // the first tap adds it and the second removes it.
        List<?> checked = row instanceof Folders ? folders : notices;
        if (!checked.remove(row)) {
            ((List<Object>) checked).add(row);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.btnBatchMove) {
            move();
        } else if (v.getId() == R.id.btnBatchDelete) {
            delete();
        }
    }

    private void move() {
        if (notices.isEmpty()) {
            ToastUtils.showTextRes(getActivity(), R.string.notice_batch_choose_move);
            return;
        }
        // Counts the checked notices with isread 0; three checked with one unread gives 1.
        int unread = 0;
        for (NoticeInfo notice : notices) {
            unread += notice.getIsread() == 0 ? 1 : 0;
        }
        Intent intent = new Intent(getActivity(), MoveNoticeFolderActivity.class);
        intent.putExtra("noticeId", noticeIds());
        intent.putExtra("moveNoticeNumber", notices.size());
        intent.putExtra("eum", unread);
        // The source folder is taken from the first checked notice only.
        intent.putExtra("folderId", notices.get(0).getFolderId());
        startActivityForResult(intent, REQUEST_MOVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK) {
            Folders target = data.getParcelableExtra("folder");
            // The answer counts the folder's notices before the move.
            target.setNoticeCount(target.getNoticeCount() + data.getIntExtra("moveNoticeNumber", 0));
            // The folder row is found by equals; if it is not in the list, only the checked rows
            // are removed.
            int index = rows.indexOf(target);
            if (index >= 0) {
                rows.set(index, target);
            }
            removeChecked();
        }
    }

    private void delete() {
        // Nothing checked shows a hint and sends no request.
        if (notices.isEmpty() && folders.isEmpty()) {
            ToastUtils.showTextRes(getActivity(), R.string.notice_batch_choose);
            return;
        }
        StringBuilder uuids = new StringBuilder();
        for (Folders folder : folders) {
            // No comma before the first uuid, so two folders give "uuid1,uuid2".
            uuids.append(uuids.length() == 0 ? "" : ",").append(folder.getUuid());
        }
        // Passes null rather than an empty string for whichever kind has nothing checked.
        String url = ApiUrls.getBatchDeleteUrl(getActivity(), notices.isEmpty() ? null : noticeIds(), folders.isEmpty() ? null : uuids.toString());
        new LoadDataTask<>(getActivity(), url, String.class, new SimpleTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<String> data = (TData<String>) result;
                // The fragment may have been detached while the request ran; then the result is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                // A null result is shown as no network; only result 1 counts as success.
                if (data == null) {
                    ToastUtils.showNoNetwork(getActivity());
                } else if (data.getResult() == 1) {
                    removeChecked();
                    ToastUtils.showText(getActivity(), data.getMsg());
                } else {
                    ToastUtils.showText(getActivity(), data.getErrorMsg());
                }
            }
        }).execute();
    }

    /**
     * Comma-joins the checked notice ids in the order they were checked; shared by move and
     * delete.
     */
    private String noticeIds() {
        StringBuilder ids = new StringBuilder();
        for (NoticeInfo notice : notices) {
            ids.append(ids.length() == 0 ? "" : ",").append(notice.getId());
        }
        return ids.toString();
    }

    /** The checked rows are gone from the list: the list that opened this one reloads. */
    private void removeChecked() {
        // removeAll matches rows by equals.
        rows.removeAll(notices);
        rows.removeAll(folders);
        notices.clear();
        folders.clear();
        adapter.notifyDataSetChanged();
        PrefsUtils.putInt(getActivity(), "isRefreshed", 2);
    }
}
