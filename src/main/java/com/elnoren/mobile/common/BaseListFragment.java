/*
 * Drives a paged list through a single support Loader slot. loadPage builds the URL and starts a
 * DataLoader, and onLoadFinished drops that loader and passes the Result to onPageLoaded.
 * onPageLoaded first lets onDataLoaded rewrite result.getData() into a TDataListLastId, then
 * merges the page into dataList. The loading and hasMore flags, read by the scroll listener, stop
 * it from starting a page while one is in flight or after the last page. Views are bound in
 * onCreateView, and listeners plus the adapter in onActivityCreated, so loads need both to have
 * run.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.mobile.search.SearchProvider;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils;
import com.fanzhou.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list engine of the list screens. It loads buildListUrl(lastId, page), lets onDataLoaded turn
 * the answer into a TDataListLastId, appends its list and keeps its lastValue as the next lastId.
 * The next page loads when the list is scrolled to its end, until a page comes back empty; a
 * failed load shows the reload view, which retries. Subclasses start the first load (reloadList).
 */
public abstract class BaseListFragment<T> extends Fragment implements SearchProvider {
    /**
     * One loader id serves every page; reusing it lets loadPage drop the previous request before
     * starting the next.
     */
    private static final int LOADER_LIST = 0xF0;

    protected TitleBar titleBar;
    protected EmptyView emptyView;
    protected SwipeListView listView;
    /**
     * The adapter's rows; pages are appended in arrival order and cleared only by reloadList.
     */
    protected List<T> dataList = new ArrayList<T>();
    protected BaseAdapter listAdapter;
    protected Activity hostActivity;
    protected LoaderManager loaderManager;
    /** The paging key of the next page; empty for the first page. */
    protected String lastId;
    protected View searchBar;
    protected View loadingView;
    protected View reloadView;
    /** The text of the running search, null when none. */
    protected String keyword;
    /**
     * Page number passed to buildListUrl, starting at 1 and advanced only after a non-empty page.
     */
    private int page = 1;
    /**
     * True from loadPage until onPageLoaded; keeps the scroll listener from starting a second
     * load.
     */
    private boolean loading;
    /**
     * Set true by each loadPage and false when a page fails or comes back empty, which ends scroll
     * paging until reloadList or the reload view starts another load.
     */
    private boolean hasMore;

    protected abstract Class<T> getEntityClass();

    protected abstract BaseAdapter createAdapter();

    /**
     * Called as buildListUrl(lastId, page): the first argument is the paging key, null on the
     * first page, not the search text.
     */
    protected abstract String buildListUrl(String query, int page);

    protected int getLayoutId() {
        return R.layout.fragment_notice_list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        titleBar = view.findViewById(R.id.titleBar);
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.emptyView);
        loadingView = view.findViewById(R.id.loadingView);
        reloadView = view.findViewById(R.id.reloadView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadPage uses this field, so no load can start before onActivityCreated.
        loaderManager = getLoaderManager();
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onBackPressed();
            }
        });
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the same page, since a failed load leaves lastId and page unchanged.
                loadPage();
            }
        });
        listAdapter = createAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last row is in view, e.g. first 12 + visible 8 >= total 20; an
                // empty list never triggers paging, so only reloadList or the reload view fetch
                // the first page.
                if (hasMore && !loading && !dataList.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
    }

    /** Shows the search bar above the list. */
    protected void initSearchBar() {
        // getView() returns the root only after onCreateView, so call this from onActivityCreated
        // or later.
        searchBar = getView().findViewById(R.id.searchBar);
        searchBar.setVisibility(View.VISIBLE);
    }

    /** Loads again from the first page. */
    public void reloadList() {
        // Clears before loading so no stale rows show while the first page is fetched; null lastId
        // and page 1 make buildListUrl ask for the start.
        lastId = null;
        page = 1;
        dataList.clear();
        listAdapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        loadPage();
    }

    /** Runs a search for the text, kept in keyword for buildListUrl. */
    @Override
    public void setSearchText(String searchText) {
        keyword = searchText;
        reloadList();
    }

    public void showEmpty(String message) {
        // A null or empty server message falls back to the list_empty string.
        emptyView.setMessage(StringUtils.isEmpty(message) ? getString(R.string.list_empty) : message);
        emptyView.setVisibility(View.VISIBLE);
    }

    public boolean onBackPressed() {
        return false;
    }

    private void loadPage() {
        // Dropping the old loader first makes initLoader below create a new one with these args;
        // initLoader alone would keep an existing loader and its old URL.
        loaderManager.destroyLoader(LOADER_LIST);
        loading = true;
        // Assumed true here; onPageLoaded clears it when the page fails or is empty.
        hasMore = true;
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("apiUrl", buildListUrl(lastId, page));
        loaderManager.initLoader(LOADER_LIST, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                return new DataLoader(hostActivity, args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroyed right away so the next initLoader with this id builds a fresh loader
                // for the next URL.
                loaderManager.destroyLoader(LOADER_LIST);
                onPageLoaded(result);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onPageLoaded(Result result) {
        loading = false;
        loadingView.setVisibility(View.GONE);
        // Must run first: it replaces result.getData() with the TDataListLastId checked below, and
        // an override leaving other data lands in the failure branch.
        onDataLoaded(result);
        Object data = result.getData();
        // A failure is data that is not a TDataListLastId or whose result is not 1; paging stops
        // and the reload view retries the same lastId and page.
        if (!(data instanceof TDataListLastId) || ((TDataListLastId) data).getResult() != 1) {
            hasMore = false;
            reloadView.setVisibility(View.VISIBLE);
            return;
        }
        TListLastId pageData = ((TDataListLastId) data).getData();
        List<Parcelable> items = pageData == null ? null : pageData.getList();
        // A missing or empty list marks the end; lastId and page stay as they were.
        if (items == null || items.isEmpty()) {
            hasMore = false;
        } else {
            // Unchecked cast: the items are taken to be T, the class getEntityClass gave the
            // parser.
            dataList.addAll((List<T>) items);
            // With the default onDataLoaded this is the page number: a first page reporting page 1
            // sets lastId to "1" and page to 2.
            lastId = pageData.getLastValue();
            page++;
        }
        // Checked against the whole list, not this page, so an empty later page keeps the rows and
        // the Result's message shows only when nothing has loaded.
        if (dataList.isEmpty()) {
            showEmpty(result.getMessage());
        } else {
            emptyView.setVisibility(View.GONE);
        }
        listAdapter.notifyDataSetChanged();
    }

    /** Turns a page of getEntityClass() rows ("list" in data) into a TDataListLastId. */
    @SuppressWarnings("unchecked")
    public void onDataLoaded(Result result) {
        // Parses rawData into a ListData of getEntityClass() rows inside result; only on status 1
        // is that list rewrapped below.
        DataParser.parseList(hostActivity, result, getEntityClass());
        TDataListLastId tData = new TDataListLastId();
        if (result.getStatus() == 1) {
            ListData<Parcelable> listData = (ListData<Parcelable>) result.getData();
            TListLastId listLastId = new TListLastId();
            listLastId.setList(listData.getList());
            // The reported page number becomes lastValue and so the next lastId: a response
            // reporting page 3 makes the next request carry "3".
            listLastId.setLastValue(String.valueOf(listData.getPage()));
            tData.setData(listLastId);
            tData.setResult(1);
        }
        // Data is replaced on every status, so a status other than 1 leaves a TDataListLastId
        // whose result was never set to 1, and onPageLoaded shows the reload view.
        result.setData(tData);
    }

    /** Rows of two lines over dataList. */
    protected abstract class TwoLineAdapter extends BaseAdapter {

        protected abstract void bind(T item, TextView text1, TextView text2);

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids do not follow an item across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView, so bind must set both text views every time or a reused row
            // keeps the previous item's text.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(hostActivity).inflate(android.R.layout.simple_list_item_2, parent, false);
            bind(dataList.get(position), (TextView) row.findViewById(android.R.id.text1), (TextView) row.findViewById(android.R.id.text2));
            return row;
        }
    }
}
