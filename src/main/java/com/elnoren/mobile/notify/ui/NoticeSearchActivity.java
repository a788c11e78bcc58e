package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.SearchProvider;

/** Searches the notices: NoticeListFragment in search mode. */
public class NoticeSearchActivity extends BaseSearchActivity {

    @Override
    protected SearchProvider createSearchProvider() {
        return new NoticeListFragment();
    }
}
