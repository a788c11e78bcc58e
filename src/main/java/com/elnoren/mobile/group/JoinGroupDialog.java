/*
 * Builds an alert with a reason field and, when the send button is tapped, fires a join request
 * for the group in its arguments. The request runs on LoadDataTask, and its progress is reported
 * through the JoinGroupCallback set by the host. The order is onStart first, then onResult, then
 * exactly one of onJoinSuccess or onJoinFailure, and onFinish last.
 */
package com.elnoren.mobile.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.fanzhou.task.LoadDataTask;
import com.fanzhou.task.TaskListener;
import com.fanzhou.to.TData;

/** Asks for a reason and sends the request to join the group of args "group" for approval. */
public class JoinGroupDialog extends DialogFragment {
    private JoinGroupCallback joinGroupCallback;

    public static JoinGroupDialog newInstance(Bundle args) {
        JoinGroupDialog dialog = new JoinGroupDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setJoinGroupCallback(JoinGroupCallback joinGroupCallback) {
        this.joinGroupCallback = joinGroupCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The "group" argument must be present; its name goes into the title.
        final Group group = getArguments().getParcelable("group");
        final EditText reason = new EditText(getActivity());
        // A fixed view id, which lets the framework save and restore the typed reason with the
        // dialog's view state.
        reason.setId(R.id.et_reason);
        reason.setHint(R.string.group_apply_reason);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.group_apply_title, group.getName()))
                .setView(reason)
                .setNegativeButton(R.string.group_cancel, null)
                .setPositiveButton(R.string.group_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reason is trimmed before it is put into the request URL; an empty
                        // reason is still sent.
                        apply(getActivity(), group, reason.getText().toString().trim());
                    }
                })
                .create();
    }

    private void apply(Context context, final Group group, String reason) {
        String url = ApiUrls.getApplyJoinGroupUrl(ApiUrls.getUid(context), group.getId(), reason);
        new LoadDataTask<>(context, url, String.class, new TaskListener() {
            @Override
            public void onPreExecute() {
                if (joinGroupCallback != null) {
                    joinGroupCallback.onStart();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                // Without a callback the reply is dropped, so the host must set one before the
                // task finishes.
                if (joinGroupCallback == null) {
                    return;
                }
                TData<String> data = (TData<String>) result;
                joinGroupCallback.onResult(data);
                // A null reply counts as failure and gives onJoinFailure a null message; success
                // needs result 1.
                if (data != null && data.getResult() == 1) {
                    joinGroupCallback.onJoinSuccess(group, data.getMsg());
                } else {
                    joinGroupCallback.onJoinFailure(data == null ? null : data.getErrorMsg());
                }
                joinGroupCallback.onFinish();
            }
        }).execute();
    }

    public interface JoinGroupCallback {
        void onStart();

        void onResult(TData<String> result);

        void onFinish();

        void onJoinSuccess(Group group, String message);

        void onJoinFailure(String message);
    }
}
