/*
 * Lists the readers of one notice on top of BaseListFragment, without a title bar. Each page's
 * address comes from the "noticeId" argument, the keyword field and the page number. Each row
 * binds the reader's name and read state.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BaseListFragment;
import com.elnoren.mobile.notify.bean.NoticeReader;

/** Searches the receivers of the notice (argument "noticeId") by name, with their read state. */
public class OtherReadersSearchFragment extends BaseListFragment<NoticeReader> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This list is shown without its own title bar.
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected Class<NoticeReader> getEntityClass() {
        return NoticeReader.class;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new TwoLineAdapter() {
            @Override
            protected void bind(NoticeReader item, TextView text1, TextView text2) {
                text1.setText(item.getName());
                // isread 1 reads as read; any other value reads as unread.
                text2.setText(item.getIsread() == 1 ? R.string.reader_read : R.string.reader_unread);
            }
        };
    }

    @Override
    protected String buildListUrl(String query, int page) {
        // Needs arguments to be set; a missing "noticeId" is read as 0.
        return ApiUrls.getNoticeReadersUrl(hostActivity, getArguments().getInt("noticeId"), keyword, page);
    }
}
