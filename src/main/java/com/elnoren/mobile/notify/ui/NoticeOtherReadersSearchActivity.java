/*
 * A search screen that shows the filter and gets its results from an OtherReadersSearchFragment
 * provider.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.SearchProvider;

public class NoticeOtherReadersSearchActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are set after the base class's onCreate has returned.
        setShowFilter(true);
        searchType = 4;
    }

    @Override
    protected SearchProvider createSearchProvider() {
        return new OtherReadersSearchFragment();
    }
}
