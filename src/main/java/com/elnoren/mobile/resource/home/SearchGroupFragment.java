/*
 * Searches groups by keyword and shows the results 20 at a time in a list, from which the user can
 * open a group or ask to join it. Search and join requests both go through LoaderManager with a
 * DataLoader. onCompleteInBackground parses the raw response off the UI thread, choosing the
 * parser by loader id. GroupLoaderCallbacks.deliverResult then hides the spinner, destroys the
 * loader and sends the result to handleSearchResult or handleJoinResult. The groups list is shared
 * with the adapter, and its size sets the next page number, so a new search clears it before
 * loading.
 */
package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.core.CoreFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.JoinGroupDialog;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtils;
import com.fanzhou.widget.LoadMoreFooter;
import com.fanzhou.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupFragment
        extends CoreFragment
        implements AdapterView.OnItemClickListener, DataLoader.OnCompleteListener {

    /**
     * The loader ids tell search and join responses apart in onCompleteInBackground and
     * onLoaderResult.
     */
    private static final int LOADER_SEARCH = 34912;
    private static final int LOADER_JOIN = 34913;
    private static final int LOADER_EXTRA = 34914;

    /**
     * Used both as the request's page size and to work out the page number: with 40 groups loaded,
     * 40 / 20 + 1 asks for page 3.
     */
    private static final int PAGE_SIZE = 20;

    private View container;
    private SwipeListView listView;

    private View loadingView;
    private View fooLoadingView;
    private View reloadView;
    private TextView noDataTip;

    private List<Group> groups;
    private GroupListAdapter adapter;
    private GroupListAdapter.OnGroupClickListener adapterListener;
    private String keyword = "";
    private LoadMoreFooter loadMoreView;
    /**
     * Total match count reported by the last successful search, starting at 0; loading continues
     * only while the list holds fewer groups than this.
     */
    private int totalCount;

    /**
     * The list and click listener are built here, before any view exists, so the adapter created
     * later shares this same list.
     */
    public SearchGroupFragment() {
        this.groups = new ArrayList<Group>();
        this.adapterListener = new GroupListAdapter.OnGroupClickListener() {
            @Override
            public void onGroupSelected(Group group) {
                SearchGroupFragment.this.onGroupSelected(group);
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must be set, as newInstance does, before the fragment attaches; otherwise
        // getArguments() returns null here.
        Bundle data = getArguments();
        keyword = data.getString("keyword");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_online_group_list, container, false);
        initViews(contentView);

        // The first page is requested as soon as the views exist.
        loadGroups();

        return contentView;
    }

    private void initViews(View contentView) {
        container = contentView.findViewById(R.id.container);

        listView = (SwipeListView) contentView.findViewById(R.id.lv_group);
        listView.setSwipeEnabled(false);
        listView.setOnItemClickListener(this);
        loadMoreView = new LoadMoreFooter(mContext);
        loadMoreView.setOnLoadMoreListener(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, with a total of 45 and 40 loaded, page 3 is requested; at 45 loaded
                // the footer just reports that nothing is left.
                if (totalCount > groups.size()) {
                    loadGroups();
                } else {
                    // 已经全部加载完成
                    loadMoreView.showNoMore();
                }
            }
        });
        // The footer starts disabled; the scroll listeners below turn it on once the list is
        // scrolled.
        loadMoreView.setLoadEnable(false);
        listView.addFooterView(loadMoreView, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The count includes the footer, so this fires only when the footer row is in
                    // view and scrolling has stopped.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadMoreView.setLoadEnable(true);
                        loadMoreView.startLoading();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the footer is in STATUS_READY, a list that fits on one screen has loading
                // turned off, so the pull-up, loading and done states never show without
                // scrolling.
                if (loadMoreView.getStatus() == LoadMoreFooter.STATUS_READY) {
                    if (totalItemCount > visibleItemCount) {         //解决在不足一屏情况出现的上拉、加载、加载完成状态。
                        loadMoreView.setLoadEnable(true);
                        loadMoreView.showNoMore();
                    } else {
                        loadMoreView.setLoadEnable(false);
                    }
                }
            }
        });

        adapter = new GroupListAdapter(mContext, groups);
        adapter.setKeyword(keyword);
        listView.setAdapter(adapter);
        adapter.setOnGroupClickListener(adapterListener);

        loadingView = contentView.findViewById(R.id.loading);
        fooLoadingView = contentView.findViewById(R.id.foo_loading);
        reloadView = contentView.findViewById(R.id.reload);
        noDataTip = (TextView) contentView.findViewById(R.id.tv_no_data_tip);
    }

    /**
     * args is expected to carry the "keyword" string that onAttach reads.
     */
    public static SearchGroupFragment newInstance(Bundle args) {
        SearchGroupFragment fragment = new SearchGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void search(String keyword) {
        // keyword must not be null, since trim() would throw.
        this.keyword = keyword.trim();
        // Clearing the list makes loadGroups ask for page 1 again; when the fragment is not added,
        // no request is sent from here.
        groups.clear();
        if (isAdded()) {
            loadGroups();
        }
        if(adapter != null){
            adapter.setKeyword(this.keyword);
        }
    }

    private void loadGroups() {
        LoaderManager lm = getLoaderManager();
        // initLoader would reuse a live loader with the same id and ignore the new args, so the
        // old one is destroyed first.
        lm.destroyLoader(LOADER_SEARCH);

        UserInfo ui = LoginManager.getInstance(mContext).getUserInfo();
        String url = ApiUrls.getSearchGroupUrl(ui.getId(), ui.getUnitId(),
                this.keyword, 2, groups.size() / PAGE_SIZE + 1, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        lm.initLoader(LOADER_SEARCH, args, new GroupLoaderCallbacks(null));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from the adapter's group button. Groups that need checking go through the dialog;
     * any other group gets a direct join request, and the group travels with the callbacks so
     * handleJoinResult can match it.
     */
    private void onGroupSelected(Group group) {

        if (group.getIsCheck() == 1) {
            showJoinDialog(group);
        } else {
            LoaderManager lm = getLoaderManager();
            lm.destroyLoader(LOADER_JOIN);
            Bundle args = new Bundle();
            String url = ApiUrls.getJoinGroupUrl(ApiUrls.getUid(getActivity()), group.getId());
            args.putString("apiUrl", url);
            lm.initLoader(LOADER_JOIN, args, new GroupLoaderCallbacks(group));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void showJoinDialog(Group group) {

        Bundle args = new Bundle();
        args.putParcelable("group", group);

        JoinGroupDialog dialog = JoinGroupDialog.newInstance(args);
        dialog.setJoinGroupCallback(new JoinGroupDialog.JoinGroupCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(TData<String> result) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onJoinSuccess(Group group, String message) {
                // Clearing the check flag sends later taps on this group to the direct join path
                // or to opening it.
                group.setCheck(0);
                adapter.notifyDataSetChanged();
                String msg = message;
                if (StringUtils.isEmpty(msg)) {
                    msg = "您的申请已发送成功";
                }
                ToastUtils.showText(mContext, msg);
            }

            @Override
            public void onJoinFailure(String message) {
                String msg = message;
                if (StringUtils.isEmpty(msg)) {
                    msg = "请求发送失败";
                }
                ToastUtils.showText(mContext, msg);
            }

        });
        dialog.show(getFragmentManager(), "JoinGroupDilog");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Joined groups open directly; a group that is not joined opens the dialog only when it
        // needs checking, and otherwise opens.
        Group group = (Group) parent.getItemAtPosition(position);

        if (group.getStatus_join() == 1) {
            openGroup(group);
        } else {
            if (group.getIsCheck() == 1) {
                showJoinDialog(group);
            } else {
                openGroup(group);
            }
        }
    }

    private void openGroup(Group group) {

        GroupNavigator.openGroup(getActivity(), group);
    }

    /**
     * Holds the group being joined for join requests, and null for searches.
     */
    private final class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private Group group;

        public GroupLoaderCallbacks(Group group) {
            this.group = group;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(mContext, args);
            loader.setOnCompleteListener(SearchGroupFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void deliverResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // Destroying the loader after each result means the next initLoader with this id
            // starts a new request instead of handing back this one.
            getLoaderManager().destroyLoader(loader.getId());

            onLoaderResult(loader.getId(), result, group);
        }

    }

    private void onLoaderResult(int id, Result result, Group group) {
        // Results from any other loader id are ignored.
        switch (id) {
            case LOADER_SEARCH:
                handleSearchResult(result);
                break;
            case LOADER_JOIN:
                handleJoinResult(result, group);
                break;
        }
    }


    private void handleJoinResult(Result result, Group group) {

        // Status 1 means the join succeeded; the server message is shown as a toast either way.
        if (result.getStatus() == 1) {
            // 刷新我的组即列表
            GroupManager.getInstance(mContext).loadGroups(mContext, GroupManager.LoadMode.REFRESH);

            // Only a group whose id is still in the current list is marked as joined. The list
            // element is the one updated, since a new search may have replaced the passed-in one.
            for (Group g : groups) {
                if (StringUtils.isEqual(g.getId(), group.getId())) {
                    g.setIsFolder(-65425);
                    g.setStatus_join(1);
                    // GroupAuth may be missing, so one is created before the quit flag is set on
                    // it.
                    if (g.getGroupAuth() == null) {
                        g.setGroupAuth(new GroupAuth());
                    }
                    g.getGroupAuth().setQuit(1);
                    break;
                }
            }

            adapter.notifyDataSetChanged();

        }

        ToastUtils.showMessage(mContext, result.getMessage());

    }

    private void handleSearchResult(Result result) {
        // The footer spinner is stopped whatever the outcome.
        loadMoreView.stopLoading();
        if (result.getStatus() == 1) {
            ListData<Group> listData = (ListData<Group>) result.getData();
            totalCount = listData.getAllCount();

            // Each page is appended. With a total of 45, the third page brings the list to 45, and
            // the footer switches to showing no more.
            groups.addAll(listData.getList());
            if (groups.size() >= totalCount) {
                loadMoreView.showNoMore();
            }
            adapter.notifyDataSetChanged();
            if (groups.isEmpty()) {
                noDataTip.setText("没有找到检索内容，换个关键词试试吧");
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }

        } else {
            // On failure the rows already shown stay in place; only an empty list shows the tip
            // and turns the footer off.
            if (groups.isEmpty()) {
                noDataTip.setText("没有找到检索内容，换个关键词试试吧");
                noDataTip.setVisibility(View.VISIBLE);
                loadMoreView.setLoadEnable(false);
            } else {
                noDataTip.setVisibility(View.GONE);
                if (groups.size() >= totalCount) {
                    loadMoreView.showNoMore();
                }
            }
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result data) {

        // 在后台线程中解析请求返回的数据
        // An empty raw response is left unparsed, and the Result goes on to the UI callbacks
        // unchanged.
        if (StringUtils.isEmpty(data.getRawData())) {
            return;
        }

        switch (id) {
            case LOADER_SEARCH:
                parseGroupList(context, data);
                break;
            case LOADER_JOIN:
                parseStatus(context, id, data);
                break;
        }

    }

    private void parseStatus(Context context, int id, Result data) {
        DataParser.parseResultStatus(context, data);
    }

    private void parseGroupList(Context context, Result data) {
        // Parses into Group items; handleSearchResult later casts the data to ListData<Group>, so
        // the two must agree.
        DataParser.parseList(context, data, Group.class);
    }

}
