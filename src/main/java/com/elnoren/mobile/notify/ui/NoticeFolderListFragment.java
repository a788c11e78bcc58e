/*
 * One screen both creates a folder and renames one: a null folder means create, and the title and
 * request follow from that. Save trims the entered name and rejects an empty one. It then sends
 * getSaveFolderUrl with the folder's uuid, or null, and on result 1 sets the result and finishes
 * the host. Other results only show a toast. The left button goes back without setting a result.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;
import com.fanzhou.task.LoadDataTask;
import com.fanzhou.task.SimpleTaskListener;
import com.fanzhou.to.TData;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtils;

/**
 * Names a new notice folder, or renames the one in argument "noticeFolder", on the backend; the
 * host then finishes RESULT_OK with the saved folder as extra "folders".
 */
public class NoticeFolderListFragment extends Fragment implements View.OnClickListener {
    /**
     * Null in create mode; set once from the arguments in onCreateView.
     */
    private Folders folder;
    private EditText etFolderName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_folder, container, false);
        if (getArguments() != null) {
            folder = getArguments().getParcelable("noticeFolder");
        }
        ((TextView) view.findViewById(R.id.tvTitle)).setText(folder == null ? R.string.notice_folder_create : R.string.notice_folder_edit);
        etFolderName = (EditText) view.findViewById(R.id.etFolderName);
        if (folder != null) {
            // When renaming, the field starts with the current name.
            etFolderName.setText(folder.getFolderName());
        }
        Button btnRight = (Button) view.findViewById(R.id.btnRight);
        btnRight.setText(R.string.notice_folder_save);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        view.findViewById(R.id.btnLeft).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Apart from btnLeft, the only view wired to this listener is the save button, so
        // everything below is the save path.
        if (v.getId() == R.id.btnLeft) {
            getActivity().onBackPressed();
            return;
        }
        // Trimming makes a name of only spaces count as empty and show the toast.
        String name = etFolderName.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showTextRes(getActivity(), R.string.notice_folder_name_empty);
            return;
        }
        // A null uuid asks for a new folder; a folder's uuid renames that folder.
        String url = ApiUrls.getSaveFolderUrl(getActivity(), folder == null ? null : folder.getUuid(), name);
        new LoadDataTask<>(getActivity(), url, Folders.class, new SimpleTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<Folders> data = (TData<Folders>) result;
                Activity activity = getActivity();
                // The fragment may be detached by the time the request returns; then nothing is
                // done.
                if (activity == null) {
                    return;
                }
                if (data == null) {
                    ToastUtils.showNoNetwork(activity);
                } else if (data.getResult() == 1) {
                    // The result is set before finish so the caller receives the saved folder from
                    // the response.
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("folders", data.getData()));
                    activity.finish();
                    ToastUtils.showText(activity, data.getMsg());
                } else {
                    ToastUtils.showText(activity, data.getErrorMsg());
                }
            }
        }).execute();
    }
}
