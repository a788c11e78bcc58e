/*
 * A search screen that gets its results from a NoticeEmitFragment provider, with the filter
 * hidden.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.search.SearchProvider;

public class NoticeEmitSearchActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate, so they already hold while the base class's onCreate
        // runs.
        setShowFilter(false);
        searchType = 9;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchProvider createSearchProvider() {
        return new NoticeEmitFragment();
    }
}
