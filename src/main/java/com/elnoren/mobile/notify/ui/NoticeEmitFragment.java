/*
 * Lists sent notices on top of BaseListFragment. onAttach reads the folder arguments before
 * onActivityCreated uses them to pick the title, wire row taps to NoticeNavigator and, on the
 * top-level list, a search bar. onActivityCreated then starts the first load. buildListUrl gives
 * each page's address from the folder, the keyword field and the page number.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.common.BaseListFragment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeNavigator;
import com.fanzhou.util.StringUtils;

/**
 * The notices the user sent, newest first, or with arguments "folderId" and "folderName" the
 * notices in that folder. In a search screen it lists the sent notices holding the keyword.
 */
public class NoticeEmitFragment extends BaseListFragment<NoticeInfo> {
    /**
     * Request code handed to NoticeNavigator.openNotice for each tapped row.
     */
    private static final int REQUEST_VIEW_NOTICE = 65299;
    /**
     * Stays 0 when there are no arguments or no "folderId" key, because Bundle.getInt defaults to
     * 0; 0 means the plain sent list.
     */
    private int folderId;
    private String folderName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        if (arguments != null) {
            folderId = arguments.getInt("folderId");
            folderName = arguments.getString("folderName");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty folderName falls back to the sent-notice title.
        titleBar.titleView.setText(StringUtils.isEmpty(folderName) ? getString(R.string.message_notice_sendNotice) : folderName);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeNavigator.openNotice((NoticeInfo) parent.getItemAtPosition(position), getActivity(), REQUEST_VIEW_NOTICE);
            }
        });
        // Inside a search screen the title bar is hidden and the method returns before the search
        // bar and reloadList, so nothing loads from here.
        if (hostActivity instanceof BaseSearchActivity) {
            titleBar.setVisibility(View.GONE);
            return;
        }
        // Only the top-level sent list gets a search bar; inside a folder there is none.
        if (folderId == 0) {
            initSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(hostActivity, NoticeEmitSearchActivity.class));
                }
            });
        }
        reloadList();
    }

    @Override
    protected Class<NoticeInfo> getEntityClass() {
        return NoticeInfo.class;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new TwoLineAdapter() {
            @Override
            protected void bind(NoticeInfo item, TextView text1, TextView text2) {
                text1.setText(item.getTitle());
                // Second line is the creator name, two spaces, then the formatted insert time.
                text2.setText(item.getCreaterName() + "  " + NoticeBodyFragment.formatTime(item.getInsertTime()));
            }
        };
    }

    @Override
    protected String buildListUrl(String query, int page) {
        // A folderId of 0 becomes null, so no folder filter is sent; folderId 12 is passed as 12.
        return ApiUrls.getNoticeEmitListUrl(hostActivity, folderId == 0 ? null : folderId, keyword, page);
    }
}
