/*
 * Shows a mixed list of notice folders and notices inside a swipe-back screen, and lets the user
 * filter, search, pin, recall, move and delete entries. Each page load in onDataLoaded flattens
 * the server's folders, pinned notices and ordinary notices into one Parcelable list, in that
 * order. Code that later inserts folders or pinned notices scans dataList for the boundaries
 * between those groups. Server actions run through loaders or data tasks, and then either patch
 * dataList in place and call notifyDataSetChanged, or call reloadList. EventBus events, received
 * between onAttach and onDetach, keep folder counts and read states in step with changes made on
 * other screens.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.util.ChatTimeUtils;
import com.elnoren.mobile.common.BaseListFragment;
import com.elnoren.mobile.common.FromConstants;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.Model;
import com.elnoren.mobile.notify.NoticeDeleteTask;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.Notices;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.mobile.notify.event.FolderEvent;
import com.elnoren.mobile.notify.event.NoticeMoveEvent;
import com.elnoren.mobile.notify.event.NoticeRefreshEvent;
import com.elnoren.mobile.notify.widget.LabelView;
import com.elnoren.mobile.notify.widget.NoticeFolderItemView;
import com.elnoren.mobile.notify.widget.NoticeItemView;
import com.elnoren.mobile.notify.widget.NoticeNavigator;
import com.elnoren.mobile.prefs.PrefsUtils;
import com.elnoren.util.AppConstants;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.task.DataTask;
import com.fanzhou.task.TaskListener;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtils;
import com.fanzhou.widget.ActionPopupMenu;
import com.fanzhou.widget.SwipeBackLayout;
import com.fanzhou.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles its own title bar clicks and also listens for the swipe actions of both folder rows and
 * notice rows. createAdapter hands this fragment to the adapter in both listener roles.
 */
public class NoticeListFragment extends BaseListFragment<Parcelable>
        implements View.OnClickListener, NoticeFolderItemView.FolderItemListener,
        NoticeItemView.DeleteItemListener {
    /**
     * Loader ids for the recall, pin and unpin requests. Each id is destroyed before it is reused,
     * so a new request never picks up the loader left by the previous one.
     */
    public static final int LOADER_RECALL_NOTICE = 15;
    public static final int LOADER_TOP_NOTICE = 16;
    public static final int LOADER_CANCEL_TOP_NOTICE = 17;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * REQUEST_CREATE_NOTICE is started through hostActivity, so its result goes to the activity
     * rather than to this fragment.
     */
    public static final int REQUEST_SEARCH = 18;
    public static final int REQUEST_CREATE_FOLDER = 19;
    public static final int REQUEST_MOVE_NOTICE = 20;
    public static final int REQUEST_EDIT_FOLDER = 21;
    public static final int REQUEST_BATCH_EDIT = 22;
    public static final int REQUEST_VIEW_NOTICE = 65299;
    public static final int REQUEST_CREATE_NOTICE = 65301;
    public boolean showRightBtn = true;
    /**
     * Current filter, read when building search URLs and choosing the empty-state tip.
     * showAllNotices sets it to 0, showReceivedNotices to 1, showLetters to 2 and
     * showApprovalNotices to 3. It starts from the "isShow" argument.
     */
    public int showType = 0;
    /**
     * One-shot guard for onGoToTop. Nothing in this class clears it, so the fragment backs out
     * through that event at most once.
     */
    public boolean goToTopHandled = false;
    /**
     * Created on each attach and used only by deleteFolder to adjust an unread counter.
     */
    public ChatManager chatManager;
    /**
     * Non-null switches buildListUrl to search URLs and turns off long-press batch editing.
     * Non-empty also hides the title bar and keeps folder rows out of the first page.
     */
    private String searchText;
    public String courseId;
    public String courseName;
    public ArrayList<Clazz> clazzList;
    public String tag;
    public String searchKeyword = "";
    public String searchWord = "";

    /**
     * Source type sent with list and search URLs: null in the unfiltered view, otherwise "0",
     * "1000" or "4000", as set by the show methods.
     */
    public String filterSourceType;
    /**
     * Read only by onCreateNoticeFolder, which ignores folder events unless this is 0. This class
     * never assigns it.
     */
    public int listMode;
    /**
     * Passed unchanged into both the list URL and the search URL. This class never assigns it.
     */
    public int pageFlag;
    /**
     * Taken from the first page of each load and used only for the header's red dot and time.
     */
    public NoticeInfo mySendNotice;
    public LabelView headerView;
    /**
     * Becomes 1 once a search URL is built. After that, first-page loads keep the header red dot
     * hidden even when mySendNotice is present.
     */
    public int loadState = 0;
    public String filterKeyword;
    public NoticeFilterPopup filterPopup;
    /**
     * Index of the selected popup entry. The show methods keep it equal to showType, and it is
     * passed to the popup when the popup opens.
     */
    public int filterIndex;
    public int fromType;

    /**
     * Routes popup choices to the show methods, each of which resets the keywords and reloads.
     * onDismiss restores the down arrow whenever the popup reports dismissal, not only when
     * updateFilterIcon closes it.
     */
    NoticeFilterPopup.FilterListener filterListener = new NoticeFilterPopup.FilterListener() {
        @Override
        public void onAllSelected() {
            showAllNotices();
        }

        @Override
        public void onReceivedSelected() {
            showReceivedNotices();
        }

        @Override
        public void onLettersSelected() {
            showLetters();
        }

        @Override
        public void onApprovalSelected() {
            showApprovalNotices();
        }

        @Override
        public void onDismiss() {
            titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }
    };
    /**
     * Folders from the most recent first page, kept alongside the copies already placed in
     * dataList.
     */
    public List<Folders> folderList;

    /**
     * Reads the launch arguments before the view exists, because onActivityCreated uses courseId,
     * clazzList and showRightBtn to decide which title buttons appear. A missing courseId becomes
     * an empty string, so later checks use isEmpty rather than a null test. The EventBus register
     * here must stay paired with the unregister in onDetach, because EventBus rejects a second
     * register of the same subscriber.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        chatManager = new ChatManager(activity);
        Bundle arguments = getArguments();
        if (arguments != null) {
            searchText = arguments.getString("");
            courseId = arguments.getString("courseId", "");
            courseName = arguments.getString("courseName");
            // Whether this is null selects the course list URL variant and whether the create
            // buttons are shown.
            clazzList = (ArrayList<Clazz>) arguments.getSerializable("clazzList");
            tag = arguments.getString("tag");
            showRightBtn = arguments.getBoolean("showRightBtn", true);
            showType = arguments.getInt("isShow");
            // Given to the adapter, and compared with FROM_COMMON when a notice is created.
            fromType = arguments.getInt(FromConstants.KEY_FROM, 0);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Wraps the base class's layout in a SwipeBackLayout, so a swipe gesture acts like the back
     * key on the host activity. The wrapper, not the inner view, becomes the fragment's root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 侧滑返回
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(view);
    }

    /**
     * Sets up the title bar, header row, list listeners and search bar. It then starts the first
     * load through showAllNotices, but only when showType is 0; other starting values trigger no
     * load here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar.addButton.setBackgroundResource(R.drawable.ic_new_topic);
        titleBar.menuButton.setBackgroundResource(R.drawable.home_menu_left);
        titleBar.titleView.setOnClickListener(this);
        titleBar.addButton.setOnClickListener(this);
        titleBar.menuButton.setOnClickListener(this);
        titleBar.backButton.setOnClickListener(this);
        filterPopup = new NoticeFilterPopup(getActivity(), titleBar.titleView);
        // A course screen without a class list hides both the create button and the menu button.
        // showRightBtn matters only outside that case.
        if (!StringUtils.isEmpty(courseId) && clazzList == null) {
            titleBar.addButton.setVisibility(View.GONE);
            titleBar.menuButton.setVisibility(View.GONE);
            emptyView.setTipText("");
        } else if (showRightBtn) {
            titleBar.addButton.setVisibility(View.VISIBLE);
            titleBar.menuButton.setVisibility(View.VISIBLE);
        }
        // An embedded search screen, marked by a non-empty searchText, has neither a title bar nor
        // a search bar of its own.
        if (!StringUtils.isEmpty(searchText)) {
            titleBar.setVisibility(View.GONE);
        } else {
            initSearchBar();
        }

        // Header row shown above every list item. Tapping it opens the sent-notice list, and
        // onDataLoaded drives its red dot and time.
        headerView = new LabelView(getContext());
        headerView.setIcon(R.drawable.ic_folder_private);
        headerView.setLabel(getString(R.string.message_notice_sendNotice));
        headerView.setLabelTextColor(getResources().getColor(R.color.color_333333));
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, NoticeEmitListActivity.class);
                NoticeListFragment.this.startActivity(intent);
            }
        });
        listView.addHeaderView(headerView);
        // Swipe mode exposes the per-row actions handled by the listener methods below. Most of
        // those handlers close the open row before acting.
        listView.setSwipeMode(SwipeListView.MODE_SWIPE);
        // Long press opens batch editing only outside search mode, and for a notice only when
        // send_sign is 0. Returning true consumes the press in every case, so no item click
        // follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (searchText == null) {
                    if (obj instanceof NoticeInfo) {
                        NoticeInfo noticeInfo = (NoticeInfo) obj;
                        if (noticeInfo.getSend_sign() == 0) {
                            openBatchEdit();
                        }
                    } else if (obj instanceof Folders) {
                        openBatchEdit();
                    }
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header view, so the item is fetched through the AdapterView,
                // which accounts for the header, instead of by indexing dataList. The header
                // itself yields no NoticeInfo or Folders, so a tap on it does nothing here.
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof NoticeInfo) {
                    NoticeInfo info = (NoticeInfo) obj;
                    // Notices whose sourceType is 3 do not open on tap.
                    if (info.getSourceType() == 3) {
                        return;
                    }
                    NoticeNavigator.openNotice(info, getActivity(), REQUEST_VIEW_NOTICE);
                } else if (obj instanceof Folders) {
                    // A folder opens the same screen as the header row, scoped by the extras
                    // folderName and folderId.
                    Folders folders = (Folders) obj;
                    Intent intent = new Intent(hostActivity, NoticeEmitListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("folderName", folders.getFolderName());
                    bundle.putInt("folderId", folders.getId());
                    intent.putExtras(bundle);
                    hostActivity.startActivity(intent);
                }
            }
        });
        if (showType == 0) {
            showAllNotices();
        }
        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(hostActivity, NoticeSearchActivity.class);
                    // When arguments exist, that same bundle is reused, so writing "isShow" here
                    // also updates the fragment's own arguments, which onAttach reads into
                    // showType.
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("isShow", showType);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }
        // Course screens drop the folder menu and get a fixed, disabled title in place of the
        // filter arrow.
        if (!StringUtils.isEmpty(courseId)) {
            titleBar.menuButton.setVisibility(View.GONE);
            titleBar.titleView.setText(getResources().getString(R.string.pcenter_contents_Notice));
            titleBar.titleView.setCompoundDrawables(null, null, null, null);
            titleBar.titleView.setEnabled(false);
        } else {
            titleBar.titleView.setText(getResources().getString(R.string.pcenter_notes_all));
        }
    }

    /**
     * Returns to the unfiltered view. It clears every keyword and the source type, restores the
     * down arrow on the title and reloads the list.
     */
    private void showAllNotices() {
        titleBar.titleView.setText(getResources().getString(R.string.pcenter_notes_all));
        filterIndex = 0;
        titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

        showType = 0;
        filterKeyword = null;
        searchKeyword = "";
        searchWord = "";
        filterSourceType = null;
        titleBar.titleView.setText(getResources().getString(R.string.pcenter_notes_all));
        reloadList();
    }

    /**
     * Does the same reset as showAllNotices, but filters by source type "0" and records index 1.
     */
    private void showReceivedNotices() {
        filterIndex = 1;

        titleBar.titleView.setText(getResources().getString(R.string.pcenter_contents_Notice));
        titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

        showType = 1;
        filterKeyword = null;
        searchKeyword = "";
        searchWord = "";
        filterSourceType = "0";
        titleBar.titleView.setText(getString(R.string.pcenter_contents_Notice));
        reloadList();
    }

    /**
     * Does the same reset, filtering by source type "1000" with index 2.
     */
    private void showLetters() {
        filterIndex = 2;

        titleBar.titleView.setText(getResources().getString(R.string.pcenter_letter));
        titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

        showType = 2;
        filterKeyword = null;
        searchKeyword = "";
        searchWord = "";
        filterSourceType = "1000";
        titleBar.titleView.setText(getString(R.string.pcenter_letter));
        reloadList();
    }

    /**
     * Does the same reset, filtering by source type "4000" with index 3.
     */
    private void showApprovalNotices() {
        filterIndex = 3;

        titleBar.titleView.setText(getResources().getString(R.string.pcenter_notice_shenpi));
        titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

        showType = 3;
        filterKeyword = null;
        searchKeyword = "";
        searchWord = "";
        filterSourceType = "4000";
        titleBar.titleView.setText(getString(R.string.pcenter_notice_shenpi));
        reloadList();
    }

    /**
     * Toggles the popup with the current selection preselected. A filterIndex outside 0 to 3
     * leaves the popup untouched.
     */
    private void onFilterButtonClick() {
        if (filterIndex == 0) {
            updateFilterIcon(0);
        } else if (filterIndex == 1) {
            updateFilterIcon(1);
        } else if (filterIndex == 2) {
            updateFilterIcon(2);
        } else if (filterIndex == 3) {
            updateFilterIcon(3);
        }
    }

    /**
     * Shows or hides the filter popup and turns the title arrow to match. An open popup is
     * dismissed and gets a down arrow; a closed one is shown at selectedIndex with an up arrow.
     * The listener is set on every call, before the popup can report a choice.
     */
    private void updateFilterIcon(int selectedIndex) {
        filterPopup.setListener(filterListener);
        int icon;
        if (filterPopup.isShowing()) {
            icon = R.drawable.blue_ic_down;
            filterPopup.dismiss();
        } else {
            icon = R.drawable.blue_ic_up;
            filterPopup.show(selectedIndex);
        }
        titleBar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }


    /**
     * Parcelable is the common type of Folders and NoticeInfo, which dataList holds side by side.
     */
    @Override
    protected Class<Parcelable> getEntityClass() {
        return Parcelable.class;
    }

    /**
     * The adapter shares dataList with this fragment, so every in-place change to the list must be
     * followed by notifyDataSetChanged.
     */
    @Override
    protected BaseAdapter createAdapter() {
        NoticeListAdapter2 adapter = new NoticeListAdapter2(hostActivity, dataList);
        adapter.setFrom(fromType);
        adapter.setDeleteItemListener(this);
        adapter.setFolderItemListener(this);
        return adapter;
    }

    /**
     * A title tap opens the single-entry course menu on course screens and the popup filter
     * elsewhere.
     */
    @Override
    public void onClick(View v) {
        if (v == titleBar.addButton) {
            createNotice();
        } else if (v == titleBar.menuButton) {
            showCreateMenu();
        } else if (v == titleBar.backButton) {
            hostActivity.onBackPressed();
        } else if (v == titleBar.titleView) {
            if (!StringUtils.isEmpty(courseId)) {
                showFilterMenu();
            } else {
                onFilterButtonClick();
            }

        }
    }

    /**
     * Offers two actions anchored at the menu button. Choices are matched by their localized text,
     * so the labels added here and the comparisons below must use the same string resources.
     * isFastClick drops a rapid repeat tap before the sheet is dismissed.
     */
    public void showCreateMenu() {
        List<String> actionList = new ArrayList<String>();
        actionList.add(getString(R.string.public_new_folder));
        actionList.add(getString(R.string.menu_group_list_edit));

        final FolderActionSheet actionSheetDialog = new FolderActionSheet();
        actionSheetDialog.init(getActivity(), actionList);
        actionSheetDialog.show(titleBar.menuButton, Gravity.RIGHT | Gravity.TOP);
        actionSheetDialog.setListener(new FolderActionSheet.OnActionSelectedListener() {
            @Override
            public void onActionSelected(String action) {
                if (CommonUtils.isFastClick()){
                    return;
                }
                if (StringUtils.isEqual(action, getString(R.string.public_new_folder))) {
                    openFolderList();
                } else if (StringUtils.isEqual(action, getString(R.string.menu_group_list_edit))) {
                    openBatchEdit();
                }
                actionSheetDialog.dismiss();
            }
        });
    }

    /**
     * Hands the whole current list, folders and notices together, to the batch editor. The cast
     * requires dataList to be an ArrayList at runtime.
     */
    protected void openBatchEdit() {
        Intent intent = new Intent(getActivity(), NoticeFolderBatchEditingActivity.class);
        intent.putParcelableArrayListExtra("mListData", (ArrayList<? extends Parcelable>) dataList);
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * Opens the folder screen without the "noticeFolder" extra that editFolder sends. Its result
     * comes back under REQUEST_CREATE_FOLDER.
     */
    public void openFolderList() {
        startActivityForResult(new Intent(getActivity(), NoticeListFolderActivity.class),
                REQUEST_CREATE_FOLDER);
    }

    /**
     * Menu for course screens with a single entry. Choosing it switches to showType 0 and clears
     * the keywords. Unlike showAllNotices, it sets the keywords to null rather than to empty
     * strings and leaves filterSourceType unchanged.
     */
    private void showFilterMenu() {
        List<String> actionList = new ArrayList<String>();
        actionList.add(getString(R.string.pcenter_contents_Notice));

        final ActionPopupMenu actionSheetDialog = new ActionPopupMenu();
        actionSheetDialog.init(getActivity(), actionList);
        actionSheetDialog.show(titleBar.titleView, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        actionSheetDialog.setListener(new ActionPopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String action) {
                if (CommonUtils.isFastClick()){
                    return;
                }
                if (StringUtils.isEqual(action, getString(R.string.pcenter_contents_Notice))) {
                    showType = 0;
                    filterKeyword = null;
                    searchKeyword = null;
                    searchWord = null;
                    titleBar.titleView.setText(getResources().getString(R.string.pcenter_contents_Notice));
                    reloadList();
                } else if (StringUtils.isEqual(action, getString(R.string.pcenter_contents_Unread))) {
                } else if (StringUtils.isEqual(action, "")) {
                } else if (StringUtils.isEqual(action, "")) {
                }
                actionSheetDialog.dismiss();
            }
        });
    }

    /**
     * There are three launch paths, all started from hostActivity with REQUEST_CREATE_NOTICE. A
     * course screen passes the course and the class list in an "args" bundle. A screen with a tag
     * forwards the host intent's "extraArgs" bundle. Any other screen sends only origin markers.
     */
    public void createNotice() {
        if (!StringUtils.isEmpty(courseId)) {
            Intent intent = new Intent(hostActivity, CreateNoticeActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("clazzList", clazzList);
            bundle.putString("courseid", courseId);
            bundle.putString("courseName", courseName);
            bundle.putInt("mFrom", 1);
            intent.putExtra("args", bundle);
            hostActivity.startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else {
            if (!StringUtils.isBlank(tag)) {
                Intent intent = new Intent(hostActivity, CreateNoticeActivity2.class);
                Bundle b = hostActivity.getIntent().getBundleExtra("extraArgs");
                if (b != null) {
                    intent.putExtras(b);
                }
                hostActivity.startActivityForResult(intent, REQUEST_CREATE_NOTICE);
            } else {
                Intent intent = new Intent(hostActivity, CreateNoticeActivity2.class);
                if (fromType == FromConstants.FROM_COMMON) {
                    intent.putExtra("from_common", 1);
                }
                intent.putExtra(FromConstants.KEY_FROM, FromConstants.FROM_NOTICE);
                hostActivity.startActivityForResult(intent, REQUEST_CREATE_NOTICE);
            }
        }
    }

    /**
     * Applies changes made elsewhere to the rows already shown. Type 1 removes the notice and
     * decrements its folder's count; type 2 marks it read; type 3 moves it to the end of the list;
     * type 4 moves counts between folders. Rows are removed through List.remove, which matches by
     * equals, so the event's notice must equal the one held in dataList.
     */
    @Subscribe
    public void onNoticeOper(NoticeMoveEvent event) {
        NoticeInfo noticeInfo = event.getNoticeInfo();
        Folders folder = event.getFolder();
        int updateType = event.getType();
        int updateCount = event.getCount();
        int updateReadCount = event.getUnreadCount();
        int oldFolderId = event.getOldFolderId();
        if (updateType == 1) {//删除，更新文件夹总数
            if (dataList != null) {
                dataList.remove(noticeInfo);
                // deleteNotice posts this event after removing the row itself. Here the remove
                // then finds nothing, and only the folder count changes. A folderId of 0 skips the
                // folder search.
                if (noticeInfo.getFolderId() != 0) {
                    for (Parcelable item : dataList) {
                        if (item instanceof Folders) {
                            Folders fold = (Folders) item;
                            if (fold.getId() == noticeInfo.getFolderId()) {
                                fold.setNoticeCount(fold.getNoticeCount() - 1);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        } else if (updateType == 2) {//標記已讀，更新文件夾未讀數
            markNoticeRead(noticeInfo);
        } else if (updateType == 3) {
            // Only a notice already present is moved; removing it and adding it again puts it
            // last.
            if (dataList != null) {
                if (dataList.remove(noticeInfo)) {
                    dataList.add(noticeInfo);
                }
                listAdapter.notifyDataSetChanged();
            }
        } else if (updateType == 4) {//移动，更新相应文件夹的通知数和未读数
            // Example: moving 2 notices, 1 of them unread, from folder 5 (10 notices, 3 unread) to
            // folder 8 (4 notices, 0 unread) leaves folder 5 at 8/2 and folder 8 at 6/1. When the
            // event has no target folder, the list is reloaded instead.
            if (folder != null) {
                for (Parcelable obj : dataList) {
                    if (obj instanceof Folders) {
                        Folders item = (Folders) obj;
                        if (item.getId() == folder.getId()) {
                            item.setNoticeCount(item.getNoticeCount() + updateCount);
                            item.setNoReadCount(item.getNoReadCount() + updateReadCount);
                        } else if (item.getId() == oldFolderId) {
                            item.setNoticeCount(item.getNoticeCount() - updateCount);
                            item.setNoReadCount(item.getNoReadCount() - updateReadCount);
                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
            } else {
                reloadList();
            }
        }
    }

    /**
     * Backs out of this screen when a go-to-top event for tab 4 arrives while the fragment is
     * visible to the user.
     */
    @Subscribe
    public void onGoToTop(Model.GoToTopEvent event) {
        if (!goToTopHandled
                && event.getTabIndex() == 4
                && getUserVisibleHint()) {
            goToTopHandled = true;
            hostActivity.onBackPressed();
        }
    }

    /**
     * A non-zero notice id marks only that notice as processed, in place. An id of 0 reloads the
     * whole list.
     */
    @Subscribe
    public void refreshList(NoticeRefreshEvent event) {
        int nid = event.getNoticeId();
        if (nid != 0) {
            for (Parcelable obj : dataList) {
                if(obj instanceof NoticeInfo){
                    NoticeInfo item = (NoticeInfo) obj;
                    if (item.getId() == nid) {
                        item.setIsProcess(1);
                        break;
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        } else {
            reloadList();
        }
    }

    /**
     * Every source type gets the same confirmation dialog, and confirming it calls recallNotice.
     * Each dialog is also registered with DialogManager after it is shown.
     */
    @Override
    public void confirmRecall(final NoticeInfo noticeInfo) {
        if (noticeInfo.getSourceType() == 1000) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    recallNotice(noticeInfo);
                                }
                            }).setNegativeButton(getString(R.string.comment_cancle), null);
            confirmDialog.show();
            DialogManager.getInstance().addDialog(confirmDialog);
        } else if (noticeInfo.getSourceType() == 4000) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    recallNotice(noticeInfo);
                                }
                            }).setNegativeButton(getString(R.string.comment_cancle), null);
            confirmDialog.show();
            DialogManager.getInstance().addDialog(confirmDialog);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    recallNotice(noticeInfo);
                                }
                            }).setNegativeButton(getString(R.string.comment_cancle), null);
            confirmDialog.show();
            DialogManager.getInstance().addDialog(confirmDialog);
        }
    }


    /**
     * Pins a notice on the server. The open swipe row is closed first, and the request is skipped
     * with a toast when there is no network or no logged-in user.
     */
    @Override
    public void topNotice(NoticeInfo noticeInfo) {
        listView.closeSwipeItem();
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            ToastUtils.showNoNetwork(hostActivity);
            return;
        }
        if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
            ToastUtils.showText(hostActivity, "");
            return;
        }

        try {
            // initLoader would return an existing loader with this id, along with its old
            // arguments. Destroying it first forces a new request built from this notice's URL.
            loaderManager.destroyLoader(LOADER_TOP_NOTICE);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getTopNoticeUrl(hostActivity, noticeInfo.getId(), noticeInfo.getIdCode());
            Bundle args = new Bundle();
            args.putString("url", url);
            NoticeTopLoaderCallback callback = new NoticeTopLoaderCallback(noticeInfo);
            loaderManager.initLoader(LOADER_TOP_NOTICE, args, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpins a notice using the same checks and loader pattern as topNotice. On success the whole
     * list is reloaded rather than patched.
     */
    @Override
    public void cancelTopNotice(NoticeInfo noticeInfo) {
        listView.closeSwipeItem();
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            ToastUtils.showNoNetwork(hostActivity);
            return;
        }
        if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
            ToastUtils.showText(hostActivity, "");
            return;
        }

        try {
            loaderManager.destroyLoader(LOADER_CANCEL_TOP_NOTICE);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getCancelTopNoticeUrl(hostActivity, noticeInfo.getId(), noticeInfo.getIdCode());
            Bundle args = new Bundle();
            args.putString("url", url);
            NoticeCancelTopLoaderCallback callback = new NoticeCancelTopLoaderCallback(noticeInfo);
            loaderManager.initLoader(LOADER_CANCEL_TOP_NOTICE, args, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the notice being pinned, so the finished load can move that exact object. A new
     * callback is created for each request.
     */
    public final class NoticeTopLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo noticeInfo;

        public NoticeTopLoaderCallback(NoticeInfo noticeInfo) {
            this.noticeInfo = noticeInfo;
        }

        /**
         * This callback is only ever started with LOADER_TOP_NOTICE; any other id yields no
         * loader.
         */
        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_TOP_NOTICE:
                    return new DepDataLoader<NoticeInfo>(hostActivity, args, NoticeInfo.class, false);
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            onTopLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {

        }

        // 置顶通知
        public void onTopLoaded(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            // The loader is destroyed as soon as its result arrives, so the next pin starts fresh.
            // On success the notice is placed just after the leading folders, ahead of the notices
            // already pinned. Example: pinning N3 in [F1, F2, N1, N2, N3] gives [F1, F2, N3, N1,
            // N2]. On failure the server's error text is shown.
            loaderManager.destroyLoader(LOADER_TOP_NOTICE);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                if (dataList != null) {
                    noticeInfo.setTop(1);
                    dataList.remove(noticeInfo);
                    // after the folders that the list shows now
                    int top = 0;
                    while (top < dataList.size() && dataList.get(top) instanceof Folders) {
                        top++;
                    }
                    dataList.add(top, noticeInfo);
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.showText(hostActivity, data.getErrorMsg());
            }
        }
    }

    /**
     * Works like the pin callback, for LOADER_CANCEL_TOP_NOTICE.
     */
    public final class NoticeCancelTopLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo noticeInfo;

        public NoticeCancelTopLoaderCallback(NoticeInfo noticeInfo) {
            this.noticeInfo = noticeInfo;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_CANCEL_TOP_NOTICE:
                    return new DepDataLoader<NoticeInfo>(hostActivity, args, NoticeInfo.class, false);
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            onCancelTopLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {

        }

        /**
         * Destroys the loader and hides the loading view. On success it reloads the list; on
         * failure it shows the server's error text.
         */
        public void onCancelTopLoaded(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            loaderManager.destroyLoader(LOADER_CANCEL_TOP_NOTICE);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                reloadList();
            } else {
                ToastUtils.showText(hostActivity, data.getErrorMsg());
            }
        }
    }

    /**
     * The result arrives as REQUEST_MOVE_NOTICE, where onActivityResult updates folder counts and
     * drops the notice row.
     */
    @Override
    public void moveNoticeToFolder(NoticeInfo noticeInfo) {
        Intent intent = new Intent(hostActivity, MoveNoticeFolderActivity.class);
        intent.putExtra("noticeInfo", noticeInfo);
        startActivityForResult(intent, REQUEST_MOVE_NOTICE);
    }

    /**
     * Uses the same guards and loader pattern as topNotice, under LOADER_RECALL_NOTICE.
     * Confirmation has already happened in confirmRecall.
     */
    public void recallNotice(NoticeInfo noticeInfo) {
        listView.closeSwipeItem();
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            ToastUtils.showNoNetwork(hostActivity);
            return;
        }
        if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
            ToastUtils.showText(hostActivity, "");
            return;
        }

        try {
            loaderManager.destroyLoader(LOADER_RECALL_NOTICE);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getRecallNoticeUrl(hostActivity, noticeInfo.getId(), noticeInfo.getIdCode());
            Bundle args = new Bundle();
            args.putString("url", url);
            NoticeRecallLoaderCallback callback = new NoticeRecallLoaderCallback(noticeInfo);
            loaderManager.initLoader(LOADER_RECALL_NOTICE, args, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the folder top URL with flag 0 through a DataTask and reloads the whole list on
     * success. Unlike topFolder, it does not patch the row.
     */
    @Override
    public void hideFolder(final Folders folders) {
        listView.closeSwipeItem();
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            ToastUtils.showNoNetwork(hostActivity);
            return;
        }
        if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
            ToastUtils.showText(hostActivity, "");
            return;
        }

        String url = ApiUrls.getFolderTopUrl(hostActivity, folders.getUuid(), "", 0);
        DataTask<?> task = new DataTask<>(hostActivity, url, Folders.class,
                new TaskListener() {
                    @Override
                    public void onPostExecute(Object result) {
                        TData data = (TData) result;
                        if (data.getResult() == 1) {
                            reloadList();
                        } else {
                            ToastUtils.showText(hostActivity, data.getErrorMsg());
                        }
                    }
                });
        task.execute();
    }

    /**
     * Sends the same URL with flag 1. On success the folder is marked top and moved to index 0,
     * ahead of every other row, including folders pinned earlier.
     */
    @Override
    public void topFolder(final Folders folders) {
        listView.closeSwipeItem();
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            ToastUtils.showNoNetwork(hostActivity);
            return;
        }
        if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
            ToastUtils.showText(hostActivity, "");
            return;
        }

        String url = ApiUrls.getFolderTopUrl(hostActivity, folders.getUuid(), "", 1);
        DataTask<?> task = new DataTask<>(hostActivity, url, Folders.class,
                new TaskListener() {
                    @Override
                    public void onPostExecute(Object result) {
                        TData data = (TData) result;
                        if (data.getResult() == 1) {
                            folders.setTop(1);
                            dataList.remove(folders);
                            dataList.add(0, folders);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showText(hostActivity, data.getErrorMsg());
                        }
                    }
                });
        task.execute();
    }

    /**
     * Passes the folder as "noticeFolder". Under REQUEST_EDIT_FOLDER, only the returned name is
     * applied.
     */
    @Override
    public void editFolder(Folders folders) {
        listView.closeSwipeItem();
        Intent intent = new Intent(getActivity(), NoticeListFolderActivity.class);
        intent.putExtra("noticeFolder", folders);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * A null folder does nothing. A folder with no notices is deleted without asking; otherwise
     * the user must confirm first.
     */
    @Override
    public void confirmDeleteFolder(final Folders folders) {
        if (folders == null) {
            return;
        }

        if (folders.getNoticeCount() == 0) {
            deleteFolder(folders);
        } else {
            new ConfirmDialog(hostActivity)
                    .setMessage(getString(R.string.pcenter_folder_delete))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    deleteFolder(folders);
                                }
                            }).show();
        }

    }

    /**
     * Runs the network and login checks before the request. On success it removes the folder row
     * and passes 3 and the folder's unread count to chatManager.updateUnreadCount.
     */
    private void deleteFolder(final Folders folders) {
        listView.closeSwipeItem();
        if (!NetworkUtils.isNetworkAvailable(hostActivity)) {
            ToastUtils.showNoNetwork(hostActivity);
            return;
        }
        if (LoginManager.getInstance(hostActivity).getCurrentUser() == null) {
            ToastUtils.showText(hostActivity, "");
            return;
        }

        String url = ApiUrls.getDeleteFolderUrl(hostActivity, folders.getUuid(), "");
        DataTask<?> task = new DataTask<>(hostActivity, url, Folders.class,
                new TaskListener() {
                    @Override
                    public void onPostExecute(Object result) {
                        TData data = (TData) result;
                        if (data.getResult() == 1) {
                            if (dataList != null) {
                                dataList.remove(folders);
                                listAdapter.notifyDataSetChanged();
                            }
                            chatManager.updateUnreadCount(3, folders.getNoReadCount());
                        } else {
                            ToastUtils.showText(hostActivity, data.getErrorMsg());
                        }
                    }

                });
        task.execute();
    }

    /**
     * Every source type shows the same delete confirmation, and confirming it calls deleteNotice.
     */
    @Override
    public void confirmDeleteNotice(final NoticeInfo noticeInfo) {
        if (noticeInfo.getSourceType() == 1000) {
            new ConfirmDialog(hostActivity)
                    .setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    deleteNotice(noticeInfo);
                                }
                            }).show();
        } else if (noticeInfo.getSourceType() == 4000) {
            new ConfirmDialog(hostActivity)
                    .setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    deleteNotice(noticeInfo);
                                }
                            }).show();
        } else {
            new ConfirmDialog(hostActivity)
                    .setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    deleteNotice(noticeInfo);
                                }
                            }).show();
        }
    }

    /**
     * Marks every row with the notice's id as read and copies its read count onto it. It also
     * decrements the unread count of the folder row whose id equals the notice's folderId. The
     * adapter is notified only when send_sign is 0; for other values the changed rows are not
     * redrawn here.
     */
    public void markNoticeRead(NoticeInfo noticeInfo) {
        for (Parcelable obj : dataList) {
            if (obj instanceof NoticeInfo) {
                NoticeInfo item = (NoticeInfo) obj;
                if (item.getId() == noticeInfo.getId()) {
                    item.setIsread(1);
                    item.setCount_read(noticeInfo.getCount_read());
                }
            }else {
                if (noticeInfo.getFolderId() != 0 && obj instanceof Folders) {
                    Folders item = (Folders) obj;
                    if (item.getId() == noticeInfo.getFolderId()) {
                            item.setNoReadCount(item.getNoReadCount() - 1);
                    }
                }
            }
        }
        if (noticeInfo.getSend_sign() == 0) {
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Deletes through NoticeDeleteTask without the network and login checks used by the other
     * actions. The loading view is shown before the request and hidden afterwards whatever the
     * outcome. A null result shows no toast.
     */
    public void deleteNotice(final NoticeInfo noticeInfo) {
        listView.closeSwipeItem();
        NoticeDeleteTask task = new NoticeDeleteTask();
        String url = ApiUrls.getDeleteNoticeUrl(hostActivity, noticeInfo.getId());
        task.setListener(new TaskListener() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                TMsg data = (TMsg) result;
                if (data != null) {
                    String msg;
                    // Success prefers the server's message and falls back to a text chosen by
                    // source type. It then removes the row, broadcasts an unread-count update and
                    // posts a type 1 NoticeMoveEvent. This fragment receives that event too, so
                    // onNoticeOper, not this method, decrements the folder count.
                    if (data.getResult() == 1) {
                        msg = data.getMsg();
                        if (StringUtils.isEmpty(msg)) {
                            if (noticeInfo.getSourceType() == 1000) {
                                msg = "删除信件成功";
                            } else if (noticeInfo.getSourceType() == 4000) {
                                msg = "删除审批成功";
                            } else {
                                msg = "删除通知成功";
                            }

                        }
                        if (dataList != null) {
                            dataList.remove(noticeInfo);
                            listAdapter.notifyDataSetChanged();
                        }
                        hostActivity.sendBroadcast(new Intent(AppConstants.ACTION_PREFIX + "updateUnreadMsg"));
                        EventBus.getDefault().post(new NoticeMoveEvent(noticeInfo, 1));
                    } else {
                        msg = data.getErrorMsg();
                        if (StringUtils.isEmpty(msg)) {
                            if (noticeInfo.getSourceType() == 1000) {
                                msg = "";
                            } else if (noticeInfo.getSourceType() == 4000) {
                                msg = "";
                            } else {
                                msg = "";
                            }

                        }
                    }
                    ToastUtils.showText(hostActivity, msg);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
        task.execute(url);
    }

    /**
     * Applies the results of screens started from this fragment. Results for requests started
     * through hostActivity do not arrive here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIEW_NOTICE && resultCode == Activity.RESULT_OK) {
        } else if (requestCode == REQUEST_CREATE_FOLDER && resultCode == Activity.RESULT_OK) {
            // A new folder goes before the first unpinned folder. If every folder row is pinned,
            // or there are no folder rows, it is not inserted.
            Folders folders = data.getParcelableExtra("folders");
            for (int i = 0; i < dataList.size(); i++) {
                Object object = dataList.get(i);
                if (object instanceof Folders) {
                    if (((Folders) object).getTop() == 0) {
                        dataList.add(i, folders);
                        listAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        } else if (requestCode == REQUEST_BATCH_EDIT && resultCode == Activity.RESULT_OK) {
            // A missing preference counts as 2, so the list reloads unless the batch editor stored
            // some other value.
            if (PrefsUtils.getInt(hostActivity, "isRefreshed", 2) == 2) {
                reloadList();
            }
        } else if (requestCode == REQUEST_MOVE_NOTICE) {
            if (resultCode == Activity.RESULT_OK) {
                data.getExtras().getInt("folderId");
                // Sets the target folder's count to the returned count plus one. Its unread count
                // is replaced by the returned value only when the moved notice is unread. The loop
                // then removes the notice's row and stops; folder rows come first in dataList, so
                // they are updated before the loop reaches the notice.
                NoticeInfo noticeInfo = data.getParcelableExtra("noticeInfo");
                Folders folders = data.getParcelableExtra("folder");
                if (noticeInfo != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        Object object = dataList.get(i);
                        if (object instanceof Folders) {
                            Folders item = (Folders) object;
                            if (folders.getId() == item.getId()) {
                                item.setNoticeCount(folders.getNoticeCount() + 1);
                                if (noticeInfo.getIsread() == 0) {
                                    item.setNoReadCount(folders.getNoReadCount());
                                }
                                listAdapter.notifyDataSetChanged();
                            }
                        } else if (object instanceof NoticeInfo) {
                            NoticeInfo info = (NoticeInfo) object;
                            if (info.getId() == noticeInfo.getId()) {
                                dataList.remove(i);
                                listAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER && resultCode == Activity.RESULT_OK) {
            // Only the folder name is copied from the edited folder onto the matching row.
            Folders editedFolder = data.getParcelableExtra("folders");
            for (int i = 0; i < dataList.size(); i++) {
                Object object = dataList.get(i);
                if (object instanceof Folders) {
                    Folders folders = (Folders) object;
                    if (editedFolder.getId() == folders.getId()) {
                        folders.setFolderName(editedFolder.getFolderName());
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onFolderClick(Folders folders) {
    }

    /**
     * Parses the response as TNoticeData, then replaces the result's data with a TDataListLastId
     * whose list holds folders, then pinned notices, then ordinary notices. Pinning and folder
     * insertion rely on that order. Folders and the sent-notice header are updated only on the
     * first page, when lastId is empty, and folders are left out while a search text is set.
     */
    @Override
    public void onDataLoaded(Result result) {
        DataParser.parseObject(getActivity(), result, TNoticeData.class);
        TDataListLastId tDataListLastId = new TDataListLastId();
        if (result.getStatus() == 1) {
            TNoticeData noticeData = (TNoticeData) result.getData();
            result.setData(tDataListLastId);
            TListLastId listLastId = new TListLastId();
            tDataListLastId.setData(listLastId);
            if (StringUtils.isEmpty(lastId)) {
                mySendNotice = noticeData.getMySendNotice();
                folderList = noticeData.getFolders();
                if (folderList != null && StringUtils.isEmpty(searchText)) {
                    addFolders(folderList, listLastId);
                }
                if (mySendNotice == null) {
                    headerView.hideRedDot();
                } else {
                    if (loadState == 1) {
                        headerView.hideRedDot();
                    } else {
                        headerView.showRedDot();
                    }
                    // The header time comes from mySendNotice's insert time, formatted by
                    // ChatTimeUtils.
                    headerView.setTvTime(ChatTimeUtils.formatTime(mySendNotice.getInsertTime(), getContext()));
                }
            }

            List<NoticeInfo> topNotices = noticeData.getTopNotices();
            addTopNotices(topNotices, listLastId);

            Notices notices = noticeData.getNotices();
            if (notices != null) {
                List<NoticeInfo> noticeInfoList = notices.getList();
                // The notices block's lastGetId, turned into a string, is stored as the last value
                // of the rebuilt result.
                listLastId.setLastValue(notices.getLastGetId() + "");
                addNotices(noticeInfoList, listLastId);
            }
            // The empty-state tip depends on showType, and for 0 it is set to empty text.
            if (dataList.isEmpty()) {
                showEmpty(result.getMessage());
                if (showType == 0) {
                    emptyView.setTipText("");
                } else if (showType == 1) {
                    emptyView.setTipText("暂无已收通知");
                } else if (showType == 2) {
                    emptyView.setTipText("暂无已收信件");
                } else if (showType == 3) {
                    emptyView.setTipText(getString(R.string.no_receive_approval));
                }
            }
            tDataListLastId.setResult(1);
        } else {
            tDataListLastId.setResult(0);
        }
    }

    /**
     * Null lists are skipped, so a response missing one block still yields the other blocks.
     */
    public void addNotices(List<NoticeInfo> noticeInfoList, TListLastId listLastId) {
        if (noticeInfoList == null) {
            return;
        }
        addItems(noticeInfoList, listLastId);
    }

    public void addFolders(List<Folders> folders, TListLastId listLastId) {
        if (folders == null) {
            return;
        }
        addItems(folders, listLastId);
    }

    /**
     * Each incoming notice is flagged as pinned before it is appended, so these rows carry top=1
     * just like a notice pinned locally in onTopLoaded.
     */
    public void addTopNotices(List<NoticeInfo> noticeInfoList, TListLastId listLastId) {
        if (noticeInfoList == null) {
            return;
        }
        for (int i = 0; i < noticeInfoList.size(); i++) {
            NoticeInfo item = noticeInfoList.get(i);
            item.setTop(1);
        }
        addItems(noticeInfoList, listLastId);
    }

    /**
     * Creates the TListLastId list on first use and then appends to it. onDataLoaded calls the
     * three add methods in a fixed order, and that order sets the row order.
     */
    public void addItems(List<? extends Parcelable> items, TListLastId listLastId) {
        List<Parcelable> listData = listLastId.getList();
        if (listData == null) {
            listData = new ArrayList<Parcelable>();
            listLastId.setList(listData);
        }
        listData.addAll(items);
    }

    /**
     * Clears the rows before switching, so results from the previous query are not mixed with the
     * new search results.
     */
    @Override
    public void setSearchText(String searchText) {
        dataList.clear();
        this.searchText = searchText;
        super.setSearchText(searchText);
    }

    /**
     * Chooses the request URL. Course screens either search within the course or list course
     * notices, passing "2" without a class list and "1" with one. Other screens use the search URL
     * whenever searchText is non-null, even when it is empty, and the plain list URL otherwise.
     */
    @Override
    protected String buildListUrl(String query, int page) {
        if (!StringUtils.isEmpty(courseId)) {
            if (!StringUtils.isEmpty(searchText)) {
                return ApiUrls.getSearchUrl(hostActivity, null, 10, searchText, "courseId" + courseId, 30, null, 0, page, query);
            }
            if (clazzList == null) {
                return ApiUrls.getCourseNoticeListUrl(hostActivity, "2", "courseId" + courseId, query);
            } else {
                return ApiUrls.getCourseNoticeListUrl(hostActivity, "1", "courseId" + courseId, query);
            }
        } else {
            // Searching clears the keyword and, for showType 1 to 3, sets the matching source
            // type. It also hides the header dot and sets loadState to 1, which keeps the dot
            // hidden on later loads.
            if (searchText != null) {
                if (showType == 0) {
                    if (!StringUtils.isEmpty(courseId)) {
                        filterKeyword = null;
                        searchWord = "";
                    } else {
                        filterKeyword = null;
                        searchWord = "";
                    }
                } else if (showType == 1) {
                    filterKeyword = null;
                    searchWord = "";
                    filterSourceType = "0";
                } else if (showType == 2) {
                    filterKeyword = null;
                    searchWord = "";
                    filterSourceType = "1000";
                } else if (showType == 3) {
                    filterKeyword = null;
                    searchWord = "";
                    filterSourceType = "4000";
                }
                headerView.hideRedDot();
                loadState = 1;
                return ApiUrls.getNoticeSearchUrl(hostActivity, searchWord, 10, searchText, tag, 30, null, 0, page, query,filterKeyword,filterSourceType,pageFlag );
            } else {
                return ApiUrls.getNoticeListUrl(hostActivity, query, searchKeyword, filterSourceType, pageFlag, 0, page);
            }
        }
    }

    /**
     * Inserts a folder created elsewhere, unless that folder is already listed. It goes before the
     * first unpinned folder, or before the first notice when every earlier folder is pinned;
     * example: [F(top), N1] becomes [F(top), Fnew, N1]. A list with no such position is left
     * unchanged, and the event is ignored when listMode is not 0.
     */
    @Subscribe
    public void onCreateNoticeFolder(FolderEvent event) {
        if (listMode != 0) {
            return;
        }
        Folders folders = event.getFolder();
        if (!dataList.contains(folders)) {
            for (int i = 0; i < dataList.size(); i++) {
                Object object = dataList.get(i);
                if (object instanceof Folders) {
                    if (((Folders) object).getTop() == 0) {
                        dataList.add(i, folders);
                        listAdapter.notifyDataSetChanged();
                        return;
                    }
                } else if (object instanceof NoticeInfo) {
                    dataList.add(i, folders);
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_list;
    }

    /**
     * Holds the notice being recalled, so the result can update it in place.
     */
    public final class NoticeRecallLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo noticeInfo;

        public NoticeRecallLoaderCallback(NoticeInfo noticeInfo) {
            this.noticeInfo = noticeInfo;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_RECALL_NOTICE:
                    return new DepDataLoader<NoticeInfo>(hostActivity, args, NoticeInfo.class, false);
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            onRecallLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {

        }

        /**
         * On success it sets status 1 and replaces the logo when the server returns a non-empty
         * one. It then posts a type 3 event, which moves the notice to the end of the list,
         * reloads the whole list and shows the server's message.
         */
        public void onRecallLoaded(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            loaderManager.destroyLoader(LOADER_RECALL_NOTICE);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                if (dataList != null) {
                    NoticeInfo info = data.getData();
                    noticeInfo.setStatus(1);
                    if (info != null) {
                        if (!StringUtils.isEmpty(info.getLogo())) {
                            noticeInfo.setLogo(info.getLogo());
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new NoticeMoveEvent(noticeInfo, 3));
                }
                reloadList();
                ToastUtils.showText(hostActivity, data.getMsg());
            } else {
                ToastUtils.showText(hostActivity, data.getErrorMsg());
            }
        }
    }
}
