/*
 * Shows the groups of one class in a swipeable list and lets the user add, rename, dismiss or open
 * a group. onCreate reads the class and course ids from the launching intent, builds the views and
 * starts a loader that fetches class info, which ClassManageCache parses before the shared groups
 * list is refilled, with an extra entry for students in the class but in no group. Swipe actions
 * and taps open other screens or start a second loader that posts a dismiss request. Results come
 * back through onActivityResult or the loader callbacks, which either patch the list in place or
 * reload it. The add button and the clickable empty hint appear only when the loaded info reports
 * group power 1.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.ApiUrlBuilder;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.ClassManageCache;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.DisplayUtil;
import com.fanzhou.util.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class ClassGroupListActivity extends BaseActivity2 {
    /**
     * Loader ids tell the list fetch from the dismiss post; onCreateLoader, the complete listener
     * and onLoadResult all branch on them.
     */
    private static final int LOAD_GROUP_LIST_LOADER_ID = 0x8879;
    private static final int DISMISS_GROUP_LOADER_ID = 0x8880;
    /**
     * Request codes let onActivityResult tell which started screen has returned.
     */
    private static final int ADD_GROUP_REQUEST_CODE = 0x6679;
    private static final int GROUP_DETAIL_REQUEST_CODE = 0x6680;
    private static final int EDIT_GROUP_REQUEST_CODE = 0x6681;

    private Button backButton;
    private Button addGroupButton;
    private TextView titleView;
    private SwipeMenuRecyclerView groupListView;
    private View loadingView;
    private View reloadView;
    private TextView emptyMessageView;

    private Clazz clazz;
    private Course course;
    private ClassManageInfo classManageInfo;
    private GroupListAdapter adapter;
    /**
     * Handed to the adapter at construction and only changed in place (clear, add, addAll), never
     * reassigned.
     */
    private ArrayList<ClassManageGroup> groups = new ArrayList<>();


    /**
     * Menu positions follow the order items are added in swipeMenuCreator: 0 is rename, 1 is
     * dismiss. getAdapterPosition picks the row, getPosition picks the menu item, and repeated
     * fast taps are dropped before either is read.
     */
    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            if (CommonUtils.isFastClick())
                return;
            ClassManageGroup group = adapter.getGroup(menuBridge.getAdapterPosition());
            int position = menuBridge.getPosition();
            if (position == 0) {
                menuBridge.closeMenu();
                editGroup(group);
            } else if (position == 1) {
                menuBridge.closeMenu();
                showDismissDialog(group);
            }
        }
    };
    /**
     * A plain tap on a row opens the detail screen for the group at that adapter position.
     */
    private SwipeItemClickListener swipeItemClickListener = new SwipeItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            ClassManageGroup group = adapter.getGroup(position);
            openGroupDetail(group);
        }
    };

    /**
     * Only rows of view type 0 get the two right-side items; rows of any other view type get no
     * swipe menu.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            if (viewType == 0) {
                SwipeMenuItem renameItem = createSwipeMenuItem(getString(R.string.common_rename),
                        getResources().getColor(R.color.common_stick));
                swipeRightMenu.addMenuItem(renameItem);

                SwipeMenuItem dismissItem = createSwipeMenuItem(getString(R.string.grouplist_Dismiss),
                        getResources().getColor(R.color.common_delete));
                swipeRightMenu.addMenuItem(dismissItem);
            }
        }
    };
    /**
     * Used only to measure menu titles in createSwipeMenuItem, never to draw.
     */
    private Paint textPaint = new Paint();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_group_list);
        // The keys read here are the ones written by start().
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initModels(bundle.getString("classId"), bundle.getString("courseId"), bundle.getString("className"));
        }
        // Views are built before loading because loadGroupList shows loadingView and the loader
        // result writes to the adapter and buttons.
        initViews();
        loadGroupList();
    }

    /**
     * Builds minimal Clazz and Course objects holding only the ids and the class name; their ids
     * go into request URLs and form fields, and the objects themselves are passed as parcelables
     * to other screens.
     */
    private void initModels(String classId, String courseId, String className) {
        clazz = new Clazz();
        clazz.id = classId;
        clazz.name = className;

        course = new Course();
        course.id = courseId;
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(clickListener);

        addGroupButton = (Button) findViewById(R.id.btnRight);
        addGroupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        // Stays hidden until a successful load reports group power 1.
        addGroupButton.setVisibility(View.GONE);
        // Shares one listener with the back button and the empty hint, which dispatches on view
        // id.
        addGroupButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("分组管理");

        loadingView = findViewById(R.id.loadingView);
        reloadView = findViewById(R.id.reloadView);

        emptyMessageView = (TextView) findViewById(R.id.tvEmptyMessage);

        groupListView = (SwipeMenuRecyclerView) findViewById(R.id.rv_group);
        groupListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupListAdapter(this, groups);
        groupListView.setSwipeMenuCreator(swipeMenuCreator);
        groupListView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        groupListView.setSwipeItemClickListener(swipeItemClickListener);

        groupListView.setAdapter(adapter);
    }

    /**
     * The group is dismissed only from the positive button.
     */
    private void showDismissDialog(ClassManageGroup group) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.class_manage_dismiss_group);
        dialog.setPositiveButton(getString(R.string.grouplist_Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismissGroup(group);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Shows the loading view and posts a multipart form with the course id, class id and group id,
     * each as a UTF-8 string, to the dismiss URL through the dismiss loader. If building a
     * StringBody throws UnsupportedEncodingException, the stack trace is printed and no request
     * starts.
     */
    private void dismissGroup(ClassManageGroup group) {
        try {
            loadingView.setVisibility(View.VISIBLE);
            // Destroying first makes initLoader build a new loader with this entity instead of
            // reusing a previous dismiss loader and its arguments.
            getSupportLoaderManager().destroyLoader(DISMISS_GROUP_LOADER_ID);
            Bundle bundle = new Bundle();
            String apiUrl = ApiUrlBuilder.getDismissGroupUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            // The group id becomes text by string concatenation, so an id of 15 is sent as "15".
            entity.addPart("clsInnerGroupId", new StringBody(group.getGroupId() + "", Charset.forName("utf-8")));
            bundle.putString("apiUrl", apiUrl);
            // The group travels inside the callbacks so onLoadResult can pass it on to
            // onDismissResult.
            getSupportLoaderManager().initLoader(DISMISS_GROUP_LOADER_ID, bundle, new GroupLoaderCallbacks(entity,
                    group));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loaded class info is passed along with the class, course and group; when this screen
     * returns with isChanged true, the whole list is reloaded.
     */
    private void openGroupDetail(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classManageInfo);
        bundle.putParcelable("group", group);
        Intent intent = new Intent(this, ClassManageSettingsFragment.class);
        intent.putExtras(bundle);
        startFragmentForResult(intent, GROUP_DETAIL_REQUEST_CODE);
    }

    /**
     * Opens the edit screen in MODE_EDIT; the group it returns has its name copied into the list
     * by updateGroupName.
     */
    private void editGroup(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("group", group);
        bundle.putInt("mode", ClassManageGroupEditActivity.MODE_EDIT);
        ClassManageGroupEditActivity.startForResult(this, bundle, EDIT_GROUP_REQUEST_CODE);
    }

    /**
     * Width is the title's measured width at 16sp plus 24dp of padding; for example, a title
     * measuring 64px with 24dp equal to 72px gives a width of 136px. The item text size of 16
     * matches the size used for measuring, and the height fills the row.
     */
    private SwipeMenuItem createSwipeMenuItem(String title, int color) {
        textPaint.setTextSize(DisplayUtil.sp2px(this, 16.0F));
        int width = (int) textPaint.measureText(title) + DisplayUtil.dp2px(this, 24.0F);
        return new SwipeMenuItem(this).setBackgroundColor(color).setText(title).setTextColor(Color.WHITE)
                .setTextSize(16).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Opens the same edit screen with mode 2; a group it returns is put at the top of the list by
     * addGroupToList.
     */
    private void openAddGroup() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("class", clazz);
        bundle.putInt("mode", 2);
        ClassManageGroupEditActivity.startForResult(this, bundle, ADD_GROUP_REQUEST_CODE);
    }


    /**
     * The empty hint reaches this listener only when updateEmptyView finds group power 1, so
     * tapping it opens the add screen just like the right button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();

            } else if (id == R.id.btnRight) {
                openAddGroup();
            } else if (id == R.id.tvEmptyMessage) {
                openAddGroup();
            }
        }
    };

    /**
     * DataLoader calls this with the fetched result, and the parser is chosen by loader id.
     * onGroupListResult later casts result.getData() to ClassManageInfo, so the list parser must
     * leave that type there.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            if (loaderId == LOAD_GROUP_LIST_LOADER_ID) {
                ClassManageCache.getInstance().parseGroupListResult(result);
            } else if (loaderId == DISMISS_GROUP_LOADER_ID) {
                ClassManageCache.getInstance().parseStatusResult(result);
            }
        }
    };

    /**
     * Hides the retry view and destroys any old list loader so that initLoader sends a fresh
     * request built from the course id, the class id and "t".
     */
    private void loadGroupList() {
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOAD_GROUP_LIST_LOADER_ID);
        String apiUrl = ApiUrlBuilder.getClassManageInfoUrl(course.id, clazz.id, "t");
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(LOAD_GROUP_LIST_LOADER_ID, bundle, new GroupLoaderCallbacks());
    }

    /**
     * Status 1 means success. On success the whole list is reloaded rather than the row being
     * removed, so the counts and the no-group entry come from fresh data; on failure the server
     * message is toasted.
     */
    private void onDismissResult(Result result, ClassManageGroup group) {
        if (result.getStatus() == 1) {
            loadGroupList();
        } else {
            ToastUtils.showToast(this, result.getMessage());
        }
    }

    /**
     * On success, the stored info, add-button visibility, groups, empty hint and adapter are all
     * refreshed from the new data. On failure the current list stays as it was, and the retry view
     * is shown with a click listener that loads again.
     */
    private void onGroupListResult(Result result) {
        if (result.getStatus() == 1) {
            classManageInfo = (ClassManageInfo) result.getData();
            // Clearing before appending makes a reload replace the entries rather than add
            // duplicates.
            groups.clear();
            if (classManageInfo != null && classManageInfo.getGroupPower() == 1) {
                addGroupButton.setVisibility(View.VISIBLE);
            } else {
                addGroupButton.setVisibility(View.GONE);
            }

            // A success may come without data: then there are no groups.
            List<ClassManageGroup> groupList = classManageInfo != null ? classManageInfo.getGroup() : null;
            if (groupList != null && !groupList.isEmpty()) {
                appendGroups(groupList);
            }

            updateEmptyView();

            // The adapter is notified only after both the list and the empty hint are updated.
            adapter.setClassManageInfo(classManageInfo);
            adapter.notifyDataSetChanged();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadGroupList();
                }
            });
            ToastUtils.showToast(this, result.getMessage());
        }
    }

    /**
     * When the list is empty, shows the no-group hint. With group power 1 the second string is
     * coloured inside the first, and the hint becomes a tap target for adding; this needs that
     * string to occur in the message so start is a valid offset. Without power the plain message
     * is shown.
     */
    private void updateEmptyView() {
        if (groups.isEmpty()) {
            emptyMessageView.setVisibility(View.VISIBLE);
            String message = getString(R.string.class_no_group_tips);
            String important = getString(R.string.class_no_group_tips1);
            // Callers run after a successful list load, whose data may be null.
            if (classManageInfo != null && classManageInfo.getGroupPower() == 1) {
                int start = message.indexOf(important);
                SpannableStringBuilder style = new SpannableStringBuilder(message);
                // The span runs from start to start plus its length, exclusive at both ends: with
                // the important text at index 8 and length 4, characters 8 to 11 are coloured.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, start + important.length()
                        , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyMessageView.setText(style);
                emptyMessageView.setOnClickListener(clickListener);
            } else {
                emptyMessageView.setText(message);
            }
        } else {
            // Hiding the view leaves any click listener set earlier on it in place.
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds every server group and sums their student counts; if the class has more students than
     * that sum, an entry with group id 0 and the difference is appended. For example, 30 students
     * with groups of 10 and 12 gives a total of 22 and an entry of 8. When the counts are equal,
     * or the sum is larger, no entry is added.
     */
    private void appendGroups(List<ClassManageGroup> groupList) {
        int total = 0;
        for (ClassManageGroup item : groupList) {
            groups.add(item);
            total += item.getGroupStudentCount();
        }
        if (classManageInfo.getStudentCount() > total) {
            ClassManageGroup notInGroup = new ClassManageGroup();
            notInGroup.setGroupId(0);
            notInGroup.setGroupName(getString(R.string.class_manager_no_group));
            notInGroup.setGroupStudentCount(classManageInfo.getStudentCount() - total);
            notInGroup.setType(2);
            groups.add(notInGroup);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned new group is inserted and the empty hint refreshed, because the list may have
        // been empty before.
        if (requestCode == ADD_GROUP_REQUEST_CODE) {
            if (resultCode == resultCode && data != null) {
                ClassManageGroup classManageGroup = data.getParcelableExtra("group");
                if (classManageGroup != null) {
                    addGroupToList(classManageGroup);
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == EDIT_GROUP_REQUEST_CODE) {
            // An edit only renames the group in place; counts and order are kept.
            if (resultCode == resultCode && data != null) {
                ClassManageGroup classManageGroup = data.getParcelableExtra("group");
                if (classManageGroup != null) {
                    updateGroupName(classManageGroup);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == GROUP_DETAIL_REQUEST_CODE) {
            // The detail screen triggers a full reload only when it reports isChanged.
            if (resultCode == resultCode && data != null) {
                boolean isChanged = data.getBooleanExtra("isChanged", false);
                if (isChanged) {
                    loadGroupList();
                }
            }
        }
    }

    /**
     * Matches by group id and copies only the name into the first match; if no id matches, nothing
     * changes.
     */
    private void updateGroupName(ClassManageGroup classManageGroup) {
        for (ClassManageGroup group : groups) {
            if (group.getGroupId() == classManageGroup.getGroupId()) {
                group.setGroupName(classManageGroup.getGroupName());
                break;
            }
        }
    }

    /**
     * Rebuilds the list with the new group first, followed by every existing entry, including any
     * earlier no-group entry. The new group's own count is not included in the total.
     */
    private void addGroupToList(ClassManageGroup classManageGroup) {
        if (classManageGroup == null) {
            return;
        }
        List<ClassManageGroup> allGroups = new ArrayList<>();
        allGroups.add(classManageGroup);
        int total = 0;
        for (ClassManageGroup group : groups) {
            allGroups.add(group);
            total += group.getGroupStudentCount();
        }

        // With 30 students, existing groups of 10 and 12 and a no-group entry of 8, the total is
        // 30, so no second no-group entry is added. If no no-group entry was present, the sum
        // already equals the student count and none is added either.
        if (classManageInfo.getStudentCount() > total) {
            ClassManageGroup notInGroup = new ClassManageGroup();
            notInGroup.setGroupId(0);
            notInGroup.setGroupName(getString(R.string.class_manager_no_group));
            notInGroup.setGroupStudentCount(classManageInfo.getStudentCount() - total);
            notInGroup.setType(2);
            allGroups.add(notInGroup);
        }

        // Clearing and then using addAll keeps the same list instance that the adapter was given.
        groups.clear();
        groups.addAll(allGroups);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Static launcher; the extras it writes are the keys onCreate reads.
     */
    public static void start(Context context, String classId, String courseId, String className) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", className);
        Intent intent = new Intent(context, ClassGroupListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * One callbacks type serves both loaders. Of its fields, entity reaches the dismiss loader
     * through onCreateLoader, and group is handed to onDismissResult.
     */
    private class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private String apiUrl;
        private MultipartEntity entity;
        private ClassManageStudent student;
        private ClassManageGroup group;


        public GroupLoaderCallbacks(ClassManageStudent student, String apiUrl) {
            this.student = student;
            this.apiUrl = apiUrl;
        }

        public GroupLoaderCallbacks(MultipartEntity entity, ClassManageStudent student, String apiUrl) {
            this.entity = entity;
            this.student = student;
            this.apiUrl = apiUrl;
        }

        public GroupLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public GroupLoaderCallbacks(MultipartEntity entity, ClassManageGroup group) {
            this.entity = entity;
            this.group = group;
        }

        public GroupLoaderCallbacks(MultipartEntity entity, ClassManageStudent student) {
            this.entity = entity;
            this.student = student;
        }

        public GroupLoaderCallbacks() {
        }

        /**
         * The list loader gets only the bundle holding the URL. Any other id also gets the
         * multipart entity, and both kinds report to loadCompleteListener.
         */
        @Override
        @NonNull
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader;
            if (id == LOAD_GROUP_LIST_LOADER_ID) {
                loader = new DataLoader(ClassGroupListActivity.this, args);
            } else {
                loader = new DataLoader(ClassGroupListActivity.this, args, entity);
            }
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result data) {
            onLoadResult(loader, data);
        }

        /**
         * Destroying the finished loader makes each request one-shot: its result is not delivered
         * again, and the next load by that id builds a new loader.
         */
        public void onLoadResult(@NonNull Loader<Result> loader, Result data) {
            loadingView.setVisibility(View.GONE);
            int id = loader.getId();
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOAD_GROUP_LIST_LOADER_ID) {
                onGroupListResult(data);
            } else if (id == DISMISS_GROUP_LOADER_ID) {
                onDismissResult(data, group);
            }
        }

        /**
         * The callbacks keep no reference to loader data, so a reset has nothing to clear.
         */
        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }


    }
}
