package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.SearchProvider;
import com.fanzhou.util.StringUtils;

/**
 * A search box over the subclass's SearchProvider (a fragment, handed the extras): submitting a
 * keyword searches in it; an empty keyword searches nothing.
 */
public abstract class BaseSearchActivity extends BaseActivity {
    protected int searchType;
    private boolean showFilter;
    private View filterView;
    private EditText etSearch;
    private SearchProvider searchProvider;

    protected abstract SearchProvider createSearchProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        etSearch = findViewById(R.id.etSearch);
        filterView = findViewById(R.id.tvFilter);
        setShowFilter(showFilter);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                search();
                return true;
            }
        });
        searchProvider = createSearchProvider();
        Fragment fragment = (Fragment) searchProvider;
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flSearchContainer, fragment).commit();
    }

    /** Shows or hides the filter; may be called before onCreate. */
    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
        if (filterView != null) {
            filterView.setVisibility(showFilter ? View.VISIBLE : View.GONE);
        }
    }

    private void search() {
        String keyword = etSearch.getText().toString().trim();
        if (!StringUtils.isEmpty(keyword)) {
            searchProvider.setSearchText(keyword);
        }
    }
}
