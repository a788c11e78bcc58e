/*
 * Adds approve and reject buttons to the notice body. Either tap sends the process URL through the
 * parent's load on loader id 2, so the detail loader 1 is left alone. showNotice retitles the
 * screen and shows the button row only while isProcess is 0. A successful process answer marks the
 * screen for a result, posts a refresh event with the notice id and toasts the server's message.
 * It then falls through to the parent, which takes the answer as a NoticeInfo and redraws.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.event.NoticeRefreshEvent;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/** An approval's body, with approve and reject while it is unprocessed. */
public class ApprovalFragment extends NoticeBodyFragment {
    private static final int LOADER_PROCESS = 2;

    public static ApprovalFragment newInstance(Bundle args) {
        ApprovalFragment fragment = new ApprovalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 approves and 0 rejects; the value goes straight into the process URL.
                process(1);
            }
        });
        view.findViewById(R.id.btnReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process(0);
            }
        });
        return view;
    }

    private void process(int agree) {
        // Uses the id of the notice as last loaded, which the parent keeps up to date after each
        // answer.
        load(LOADER_PROCESS, ApiUrls.getProcessApprovalUrl(getActivity(), noticeInfo.getId(), agree));
    }

    @Override
    protected void showNotice() {
        super.showNotice();
        ((TextView) contentView.findViewById(R.id.tvTitle)).setText(R.string.approval_body_title);
        contentView.findViewById(R.id.llApproval).setVisibility(noticeInfo.getIsProcess() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onLoaded(int id, Result result) {
        if (id == LOADER_PROCESS) {
            shouldSetResult = true;
            // Posted before the parent redraws, with the id so listeners can pick out this notice.
            EventBus.getDefault().post(new NoticeRefreshEvent(noticeInfo.getId()));
            ToastUtils.showText(getActivity(), result.getMessage());
        }
        // Runs for both loaders. The parent replaces noticeInfo with the returned notice and calls
        // showNotice again, so the button row hides once its isProcess is no longer 0.
        super.onLoaded(id, result);
    }
}
