/*
 * Shows a teacher the members of one class in a RecyclerView whose adapter draws a search bar, a
 * chat entry and a class header, then group rows and a paged student list. onCreate starts two
 * requests. The class JSON replaces clazz and course and supplies the chat id. The class detail
 * rebuilds the group rows and, when the class has students, asks for page one of them. Every
 * request runs through the support LoaderManager: loaderCompleteListener parses the raw result off
 * the main thread, and on delivery a LoaderCallback routes it by loader id, together with the
 * student, group, score or form body that request carried. Changes made here, on child screens or
 * by EventBus events either patch groups and students in place and notify the adapter, or call
 * reloadAll.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.aphone.FanyaNavigator;
import com.elnoren.fanya.aphone.ui.course.ChatEntryView;
import com.elnoren.fanya.aphone.view.QrCodeDialog;
import com.elnoren.fanya.common.api.ApiUrlBuilder;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.fanya.ClassManageCache;
import com.elnoren.mobile.fanya.ClassManageMenu;
import com.elnoren.mobile.fanya.listener.ViewClickListener;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.ClassReloadEvent;
import com.elnoren.mobile.fanya.model.IntegralUpdateEvent;
import com.elnoren.mobile.fanya.view.ScorePickerDialog;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.fanzhou.common.GsonHelper;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtils;
import com.fanzhou.widget.ListPopupMenu;
import com.fanzhou.widget.LoadMoreFooter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师端按分组管理班级人员页面
 */
public class TeacherClassManagerActivity extends BaseActivity2 {

    /**
     * Values for the mode field. setMode reloads only when the value really changes, and
     * loadStudents picks the plain or the grouped student list URL from it.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_GROUPED = 1;
    /**
     * Requested rows per student page. The server reports the page actually returned and the page
     * count, and onStudentsLoaded decides from those whether more pages follow.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Each id names one request kind. The same id keys the background parsing in
     * loaderCompleteListener, the choice of GET or form body in onCreateLoader, and the result
     * routing in handleLoadResult, so a new request kind needs a branch in all three.
     */
    private static final int LOADER_CLASS_DETAIL = 0xFF00;
    private static final int LOADER_STUDENTS = 0xFF01;
    private static final int LOADER_DISMISS_GROUP = 0xFF02;
    private static final int LOADER_REMOVE_STUDENT = 0xFF03;
    private static final int LOADER_SET_SCORE = 0xFF04;
    private static final int LOADER_ADD_SCORE = 0xFF05;
    private static final int LOADER_QR_CODE = 0xFF06;
    private static final int LOADER_CLASS_JSON = 0xFF07;

    /**
     * Request codes passed to child screens. onActivityResult compares against them to decide
     * between a full reloadAll and an in-place patch of groups or classInfo.
     */
    private static final int REQUEST_ADD_STUDENT = 0xFE00;
    private static final int REQUEST_SEARCH = 0xFE01;
    private static final int REQUEST_GROUP_MEMBERS = 0xFE02;
    private static final int REQUEST_GROUP_CREATE = 0xFE03;
    private static final int REQUEST_GROUP_EDIT = 0xFE04;
    private static final int REQUEST_GROUP_CHOOSE = 0xFE05;
    private static final int REQUEST_CLASS_INFO = 0xFE06;
    private static final int REQUEST_BATCH_EDIT = 0xFE07;
    private static final int REQUEST_RENAME = 0xFE08;

    private View leftButton;
    private TextView titleView;
    private Button rightButton;
    private ClassManageHeaderView headerView;
    private TextView emptyMessageView;
    private RecyclerView recyclerView;
    private ClassManageAdapter adapter;
    private LoadMoreFooter loadMoreFooter;
    private View progressBar;
    private View reloadView;
    private ChatEntryView chatEntryView;
    private QrCodeDialog qrCodeDialog;

    /**
     * Built from the intent extras with only id and name. onClassJsonLoaded and editClassName
     * later replace it whole, so other code must read it through this field and not keep an older
     * reference.
     */
    private Clazz clazz;
    private Course course;
    /**
     * Stays null until the class detail request succeeds. updateEmptyView, onGroupsReady and the
     * detail handler read it without a null check, so they may run only after that point.
     */
    private ClassManageInfo classInfo;
    /**
     * Adapter rows for groups: a synthetic type-1 title row, the real groups, then a synthetic
     * type-2 row counting students in no group. The adapter holds this same list instance, so it
     * is cleared and refilled, never reassigned.
     */
    private ArrayList<ClassManageGroup> groups = new ArrayList<>();
    /**
     * Adapter rows for students. Page one starts with a synthetic type-1 header row before the
     * real students. Like groups, the adapter holds this instance, so it is only mutated.
     */
    private List<ClassManageStudent> students = new ArrayList<>();
    /**
     * Created when the activity is constructed on the main thread, so the delayed checkLoadMore it
     * posts runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Cached after the first successful QR request, so later taps on the title reopen the dialog
     * without another request.
     */
    private CourseQrCode qrCode;

    private int mode = MODE_ALL;// 整体模式或者分组模式
    /**
     * Last page number the server returned. 0 means nothing is loaded yet, which makes
     * loadStudents start again from page 1.
     */
    private int currentPage;

    /**
     * Receives clicks on adapter views. Only the load-more footer reacts, by resetting its own
     * state.
     */
    private ViewClickListener viewClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            if (view != null) {
                if (view instanceof LoadMoreFooter) {// 点击加载更多
                    ((LoadMoreFooter) view).reset();
                }
            }
        }
    };

    /**
     * Bridges adapter row actions to this screen. Each action callback ignores a null row before
     * opening a page or dialog.
     */
    private ClassManageAdapter.ClassManageAdapterListener adapterListener = new ClassManageAdapter.ClassManageAdapterListener() {
        @Override
        public void onGroupClick(ClassManageGroup group) {
            if (group == null) {
                return;
            }
            openGroupMembers(group);
        }

        @Override
        public void onGroupEdit(ClassManageGroup group) {
            if (group == null) {
                return;
            }
            editGroup(group);
        }

        @Override
        public void onGroupDismiss(ClassManageGroup group) {
            if (group == null) {
                return;
            }
            confirmDismissGroup(group);
        }

        @Override
        public ClassManageInfo getClassInfo() {
            // Lets rows read the current classInfo, which is null until the detail request
            // succeeds.
            return classInfo;
        }

        @Override
        public void onStudentClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            openStudentPage(student);
        }

        @Override
        public void onStudentChooseGroup(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            chooseGroupForStudent(student);
        }

        @Override
        public void onStudentRemove(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            confirmRemoveStudent(student);
        }

        @Override
        public void onStudentUserInfo(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            openUserInfo(student.getUid());
        }

        @Override
        public void onStudentScore(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            showScorePicker(student);
        }

        @Override
        public String getDeleteText() {
            return getString(R.string.common_delete);
        }

        @Override
        public void onModeMenu() {
            showModeMenu();
        }
    };

    /**
     * Runs on the loader's background thread before delivery. Each branch turns the raw response
     * of one loader id into the status and data that handleLoadResult reads on the main thread.
     */
    private DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_CLASS_DETAIL) {// 班级详情
                // onClassDetailLoaded casts getData() to ClassManageInfo, so this cache step must
                // have set it by the time of delivery.
                ClassManageCache.getInstance().cacheClassInfo(result);
            } else if (id == LOADER_STUDENTS) {// 班级学生
                // Fills the result with a ListData of ClassManageStudent, which onStudentsLoaded
                // casts and pages through.
                DataParser.parseList(context, result, ClassManageStudent.class);
            } else if (id == LOADER_DISMISS_GROUP) {
                ClassManageCache.getInstance().cacheResult(result);
            } else if (id == LOADER_REMOVE_STUDENT) {// 移除班级成员
                ClassManageCache.getInstance().cacheResult(result);
            } else if (id == LOADER_SET_SCORE) {// 设置成绩
                ClassManageCache.getInstance().cacheResult(result);
            } else if (id == LOADER_ADD_SCORE) {// 加积分
                DataParser.parseResultStatus(context, result);
            } else if (id == LOADER_QR_CODE) {// 二维码
                // Parsed here by hand because the data array wraps the QR object; the handler then
                // only reads status and data.
                parseQrCodeJson(result);
            } else if (id == LOADER_CLASS_JSON) {//班级json
                parseClassJson(context, result);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the extras are checked, so with bad extras the bare layout
        // stays up with no views bound and no request started.
        setContentView(R.layout.activity_teacher_class_manager);
        if (!readIntentArgs()) {
            return;
        }
        // The order matters. bindViews must come first because both loaders show the progress bar
        // and hide the reload view. bindListeners must come last because it attaches to the
        // adapter that initContent creates.
        bindViews();
        loadClassInfo();
        initContent();
        bindListeners();
    }

    /**
     * Returns false unless the extras hold a non-empty classId and courseId. Those two are
     * required by every URL built later, while className is taken even when absent.
     */
    private boolean readIntentArgs() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            return false;
        }
        String classId = args.getString("classId");
        String courseId = args.getString("courseId");
        String className = args.getString("className");
        if (StringUtils.isEmpty(classId) || StringUtils.isEmpty(courseId)) {
            return false;
        }
        clazz = new Clazz();
        clazz.id = classId;
        clazz.name = className;
        course = new Course();
        course.id = courseId;
        return true;
    }

    private void bindViews() {
        leftButton = findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        // Only sets the menu icon; updateRightButton makes the button visible once classInfo
        // allows menu entries.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.rvView);
        emptyMessageView = (TextView) findViewById(R.id.tvEmptyMessage);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.GONE);
    }

    /**
     * Registers with EventBus here, paired with the unregister in onDestroy. The adapter is built
     * on the shared groups and students lists before any data arrives, and the detail request that
     * fills them goes out last.
     */
    private void initContent() {
        setupTitle();
        titleView.setText(clazz.name);
        adapter = new ClassManageAdapter(this, groups, students);
        // Rows are shown read-only; row actions go through adapterListener instead.
        adapter.setEditable(false);
        EventBus.getDefault().register(this);
        setupHeader();
        setupLoadMore();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadClassDetail();
    }

    /**
     * Also called again from editClassName after a rename. It lets the title wrap to two lines and
     * shrinks it for long names, so "Physics 2024 A" (14 chars) gets 14sp while "Math A" gets
     * 18sp.
     */
    private void setupTitle() {
        titleView.setSingleLine(false);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (clazz.name.length() >= 8) {
            titleView.setTextSize(14f);
        } else {
            titleView.setTextSize(18f);
        }
        titleView.setText(clazz.name);
        // The QR icon on the left hints that tapping the title opens the class QR code through
        // ClickHandler.
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_mamager_qrcode, 0, 0, 0);
        titleView.setCompoundDrawablePadding(14);
        titleView.setOnClickListener(new ClickHandler());
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new ClickHandler());
        rightButton.setOnClickListener(new ClickHandler());
        adapter.setListener(adapterListener);
        adapter.setViewClickListener(viewClickListener);
        // Whenever scrolling changes state (started, settled or dragged), checkLoadMore
        // re-evaluates whether the footer should load the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
    }

    /**
     * The footer's load request calls loadStudents(false), which asks for currentPage + 1. It
     * starts disabled and is enabled only after the first student page arrives.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.setOnLoadMoreListener(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStudents(false);
            }
        });
        loadMoreFooter.setLoadEnable(false);
        adapter.addFooterView(loadMoreFooter);
    }

    /**
     * Headers are added to the adapter in the order search bar, chat entry, class header.
     */
    private void setupHeader() {
        StiffSearchBar searchBar = new StiffSearchBar(this);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        headerView = new ClassManageHeaderView(this);
        // classInfo is still null here, because the detail request starts only after this method
        // returns in initContent.
        headerView.setClassInfo(classInfo);
        headerView.setOnClassManageHeaderViewListener(new ClassManageHeaderView.HeaderListener() {
            @Override
            public void onClassSettings() {
                openClassSettings();
            }

            @Override
            public void onGroupList() {
                openGroupList();
            }
        });
        adapter.addHeaderView(searchBar);

        chatEntryView = new ChatEntryView(this);
        chatEntryView.setTvLabel("班级群聊");
        chatEntryView.setOnClickListener(new ChatEntryView.OnEntryClickListener() {
            @Override
            public void onEntryClick() {
                openClassChat();
            }
        });

        adapter.addHeaderView(chatEntryView);
        adapter.addHeaderView(headerView);
    }

    /**
     * 进入班级聊天
     */
    private void openClassChat() {
        // A class built from intent extras has no chatid until the class JSON loads, so tapping
        // early does nothing.
        if (clazz == null || StringUtils.isEmpty(clazz.chatid)) {
            return;
        }
        FanyaNavigator.getInstance().openChat(this, clazz, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so unread state updated in a chat screen shows on
        // the chat entry.
        refreshChatInfo();
    }

    /**
     * 刷新聊天信息
     */
    private void refreshChatInfo() {
        // The intent-built class has no chatid. It is filled only once the class JSON loads, and
        // onClassJsonLoaded calls this again. Without the class extras onCreate built no class.
        if (clazz == null || StringUtils.isEmpty(clazz.chatid)) {
            return;
        }
        ConversationManager conversationManager = ConversationManager.getInstance(this);

        ConversationInfo conversationInfo = conversationManager.getConversationInfo(clazz.chatid);
        chatEntryView.setConversationInfo(conversationInfo);
    }

    /**
     * 打开分组列表
     */
    private void openGroupList() {
        // Passes only the ids and name, unlike the other child screens, which receive parcelables.
        ClassGroupListActivity.start(this, clazz.id, course.id, clazz.name);
    }

    /**
     * Acts only while the footer is ready. It compares the adapter's data count with the span of
     * visible positions: with rows 0 through 9 visible the span is 9, so 10 or more data items
     * enable loading and show the loading state, and fewer disable the footer.
     */
    private void checkLoadMore() {
        if (loadMoreFooter.getStatus() == LoadMoreFooter.STATUS_READY) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = lastVisiblePosition - firstVisiblePosition;
            if (adapter.getDataCount() > visibleItemCount) {// 能够加载更多
                loadMoreFooter.setLoadEnable(true);
                loadMoreFooter.showLoading();
            } else {
                loadMoreFooter.setLoadEnable(false);
            }
        }
    }

    /**
     * 显示切换菜单
     */
    private void showModeMenu() {
        // The menu is anchored to the title view and starts with the current mode selected.
        ClassManageMenu menu = new ClassManageMenu(this, titleView);
        menu.setMode(mode);
        menu.setOnModeSelectListener(new ClassManageMenu.OnModeSelectListener() {
            @Override
            public void onAllSelected() {
                setMode(MODE_ALL);
            }

            @Override
            public void onGroupedSelected() {
                setMode(MODE_GROUPED);
            }
        });
        menu.show();
    }

    /**
     * 设置学生显示的获取模式：所有学生或者按分组划分
     *
     * @param mode
     */
    private void setMode(int mode) {
        // Picking the mode already active keeps the loaded pages; a real change drops groups and
        // page state and refetches everything through reloadAll.
        if (mode == this.mode) {
            return;
        }
        this.mode = mode;
        reloadAll();
    }

    /**
     * 打开用户个人主页
     *
     * @param student
     */
    private void openStudentPage(ClassManageStudent student) {
        // The student's own URL only gates the action. The page opened is built from class id,
        // course id, uid and the "t" argument.
        if (StringUtils.isEmpty(student.getUrl())) {
            return;
        }
        String url = ApiUrlBuilder.studentInfoUrl(clazz.id, course.id, student.getUid(), "t");
        FanyaNavigator.getInstance().openUrl(this, "", 2, url);
    }

    /**
     * 设置成绩
     */
    private void showScorePicker(final ClassManageStudent student) {
        // Offers the 21 values from -10 to 10 in three columns. The preselected index is 21 / 2 =
        // 10, which is "0".
        List<String> scoreRange = buildScoreRange();
        ScorePickerDialog dialog = new ScorePickerDialog(this);
        dialog.setColumnCount(3);
        dialog.setScores(scoreRange);
        dialog.setSelectedIndex(scoreRange.size() / 2);
        dialog.setOnScoreSelectedListener(new ScorePickerDialog.OnScoreSelectedListener() {
            @Override
            public void onScoreSelected(int position, String score) {
                if (StringUtils.isEmpty(score)) {
                    return;
                }
                setStudentScore(student, score);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Sends the chosen value as a GET under LOADER_ADD_SCORE, with the current user's puid in the
     * URL. The callback keeps student and score text, so a success can be applied locally without
     * a reload.
     */
    private void setStudentScore(ClassManageStudent student, String score) {
        // Destroying first makes the following initLoader build a fresh loader with these args and
        // this callback, instead of reusing a finished one with its old result.
        getSupportLoaderManager().destroyLoader(LOADER_ADD_SCORE);
        Bundle args = new Bundle();
        String pid = LoginManager.getInstance(this).getCurrentUser().getPuid();
        args.putString("apiUrl", ApiUrlBuilder.scoreUrl(clazz.id, course.id, pid, student.getUid(), score));
        progressBar.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(LOADER_ADD_SCORE, args, new LoaderCallback(student, score));
    }

    private void addStudentScore(ClassManageStudent student, String score) {
        getSupportLoaderManager().destroyLoader(LOADER_SET_SCORE);
        try {
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrlBuilder.addScoreUrl());
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("uid", new StringBody(student.getUid(), Charset.forName("utf-8")));
            entity.addPart("clazzId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("score", new StringBody(score, Charset.forName("utf-8")));
            progressBar.setVisibility(View.VISIBLE);
            getSupportLoaderManager().initLoader(LOADER_SET_SCORE, args, new LoaderCallback(entity, student, score));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strings from "-10" to "10" inclusive; the loop bound 11 is exclusive.
     */
    private List<String> buildScoreRange() {
        List<String> scores = new ArrayList<>();
        for (int i = -10; i < 11; i++) {
            scores.add(i + "");
        }
        return scores;
    }

    /**
     * 班级设置
     */
    private void openClassSettings() {
        // Settings need classInfo, which exists only after the detail request; before that the tap
        // is ignored.
        if (classInfo == null) {
            return;
        }
        // 有权限时才允许
        if (classInfo.getAlertClazzDetail() != 1) {
            ToastUtils.show(this, "暂无操作权限");
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("classInfo", classInfo);
        ClassManageInfoActivity.start(this, args, REQUEST_CLASS_INFO);
    }

    /**
     * 学生学习记录
     */
    private void openStudentRecord(ClassManageStudent student) {
        String url = ApiUrlBuilder.studentRecordUrl(clazz.id, student.getUid());
        FanyaNavigator.getInstance().openUrl(this, "", 2, url);
    }

    /**
     * 确认删除课程成员
     *
     * @param student
     */
    private void confirmRemoveStudent(final ClassManageStudent student) {
        // Only the positive button removes the student; the cancel button has no listener and just
        // closes the dialog.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.course_delete_student_message);
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                removeStudent(student);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * 确认解散分组
     */
    private void confirmDismissGroup(final ClassManageGroup group) {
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
     * 为特定的学生选择分组
     *
     * @param student
     */
    private void chooseGroupForStudent(ClassManageStudent student) {
        // The child screen reports its outcome only through RESULT_OK, which triggers reloadAll,
        // because moving a student changes group counts.
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putString("userId", student.getUid());
        ClassManageChooseGroupActivity.start(this, args, REQUEST_GROUP_CHOOSE);
    }

    /**
     * 删除班级成员
     *
     * @param student
     */
    private void removeStudent(final ClassManageStudent student) {
        // Posts courseId, classId and the student's personId (not uid) as UTF-8 multipart fields.
        // The entity rides in the callback so onCreateLoader can attach it as the request body.
        try {
            getSupportLoaderManager().destroyLoader(LOADER_REMOVE_STUDENT);
            String url = ApiUrlBuilder.removeStudentUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("personId", new StringBody(student.getPersonId(), Charset.forName("utf-8")));
            progressBar.setVisibility(View.VISIBLE);
            getSupportLoaderManager().initLoader(LOADER_REMOVE_STUDENT, args, new LoaderCallback(entity, student));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑分组
     *
     * @param group
     */
    private void editGroup(ClassManageGroup group) {
        // The edit screen returns the renamed group, and updateGroupName copies only its name into
        // the matching row.
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putParcelable("group", group);
        args.putInt("mode", ClassManageGroupEditActivity.MODE_EDIT);
        ClassManageGroupEditActivity.start(this, args, REQUEST_GROUP_EDIT);
    }

    /**
     * 打开分组成员管理页
     */
    private void openGroupMembers(ClassManageGroup group) {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("classInfo", classInfo);
        args.putParcelable("group", group);
        // Opened as a fragment host for result. onActivityResult reloads only when the extra
        // "isChanged" is true.
        Intent intent = new Intent(this, ClassGroupFragment.class);
        intent.putExtras(args);
        startFragmentForResult(intent, REQUEST_GROUP_MEMBERS);
    }

    /**
     * 打开用户基本信息
     *
     * @param studentId
     */
    private void openUserInfo(String studentId) {
        Intent intent = new Intent(this, LoginInfoActivity.class);
        intent.putExtra("puid", studentId);
        startActivity(intent);
    }

    /**
     * 解散分组
     */
    private void dismissGroup(ClassManageGroup group) {
        // The group id is sent as text; success calls reloadAll, since dismissing a group changes
        // the grouped and ungrouped counts.
        try {
            // The progress bar is shown before the form is built, so an encoding failure leaves it
            // visible.
            progressBar.setVisibility(View.VISIBLE);
            getSupportLoaderManager().destroyLoader(LOADER_DISMISS_GROUP);
            Bundle args = new Bundle();
            String url = ApiUrlBuilder.dismissGroupUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("utf-8")));
            entity.addPart("classId", new StringBody(clazz.id, Charset.forName("utf-8")));
            entity.addPart("clsInnerGroupId", new StringBody(group.getGroupId() + "", Charset.forName("utf-8")));
            args.putString("apiUrl", url);
            getSupportLoaderManager().initLoader(LOADER_DISMISS_GROUP, args, new LoaderCallback(entity, group));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the class record that supplies chatid, bbsid and the course. Its result replaces
     * clazz and course rather than touching the list rows.
     */
    private void loadClassInfo() {
        progressBar.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_CLASS_JSON);
        String url = ApiUrlBuilder.classInfoUrl(clazz.id);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(LOADER_CLASS_JSON, args, new LoaderCallback());
    }

    /**
     * 加载班级信息
     */
    private void loadClassDetail() {
        progressBar.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_CLASS_DETAIL);
        String url = ApiUrlBuilder.classDetailUrl(course.id, clazz.id, "t");
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(LOADER_CLASS_DETAIL, args, new LoaderCallback());
    }

    /**
     * 加载学生
     *
     * @param fromFirstPage 是否从第一页重新加载
     */
    private void loadStudents(boolean fromFirstPage) {
        // Page 1 shows the progress bar, while later pages rely on the footer. With currentPage at
        // 2 and fromFirstPage false the request asks for page 3; with currentPage at 0 it falls
        // back to page 1 whatever the flag.
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_STUDENTS);
        int page = 1;
        if (fromFirstPage || currentPage < 1) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            page = currentPage + 1;
        }
        String url;
        if (mode == MODE_ALL) {
            url = ApiUrlBuilder.studentListUrl(course.id, clazz.id, 0L, page, PAGE_SIZE, 1);
        } else {
            url = ApiUrlBuilder.groupedStudentListUrl(course.id, clazz.id, -1L, page, PAGE_SIZE);
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getSupportLoaderManager().initLoader(LOADER_STUDENTS, args, new LoaderCallback());
    }

    private void onClassJsonLoaded(Result result) {
        // Only replaces the class when the background parse set status 1 and produced a class. The
        // course is taken from that parsed class, so only the id, image URL and name read there
        // are kept.
        if (result.getStatus() == 1) {
            Clazz data = (Clazz) result.getData();
            if (data != null) {
                clazz = data;
                course = data.course;
                refreshChatInfo();
            }
        }
    }

    /**
     * Shows the dialog right after a successful load. On failure, the message set by
     * parseQrCodeJson (or the loader's own) is shown as an error toast.
     */
    private void onQrCodeLoaded(Result result) {
        if (result.getStatus() == 1) {
            if (result != null && result.getData() != null) {
                qrCode = (CourseQrCode) result.getData();
                showQrDialog();
            }
        } else {
            ToastUtils.showError(this, result.getMessage());
        }
    }

    private void onSetScoreResult(Result result, ClassManageStudent student, String score) {
        if (result.getStatus() == 1) {
            applyScoreToStudent(student, score);
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * Adds the picked value to the student's integral instead of replacing it: an integral of 50
     * with "-3" picked becomes 47. Only the first row with the same uid changes, and a value that
     * fails to parse is caught and ignored.
     */
    private void applyScoreToStudent(ClassManageStudent student, String score) {
        if (student == null || StringUtils.isEmpty(score)) {
            return;
        }
        try {
            for (ClassManageStudent s : students) {
                if (StringUtils.isEquals(s.getUid(), student.getUid())) {
                    // 设置积分
                    int newScore = Integer.parseInt(score);
                    s.setIntegral(newScore + s.getIntegral());// 设置成绩对应加到总积分
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAddScoreResult(Result result, ClassManageStudent student, String score) {
        if (result.getStatus() == 1) {
            applyAddScore(student, score);
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * 应用加分结果
     * @param student
     * @param score
     */
    private void applyAddScore(ClassManageStudent student, String score) {
        // Same matching as applyScoreToStudent, but the value goes into the add-score field: an
        // add score of 5 with "2" becomes 7.
        if (student == null || StringUtils.isEmpty(score)) {
            return;
        }
        try {
            for (ClassManageStudent s : students) {
                if (StringUtils.isEquals(s.getUid(), student.getUid())) {
                    // 设置积分
                    int newScore = Integer.parseInt(score);
                    s.setAddScore(newScore + s.getAddScore());// 设置加分成绩对应加到实际积分
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理移除班级成员结果
     */
    private void onRemoveStudentResult(Result result, ClassManageStudent student) {
        // A removal changes counts in the header and groups as well as the list, so success
        // reloads everything instead of dropping one row.
        if (result.getStatus() == 1) {
            reloadAll();
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * 处理解散分组结果
     */
    private void onDismissGroupResult(Result result, ClassManageGroup group) {
        if (result.getStatus() == 1) {
            reloadAll();
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * 在获取到学生列表后显示成功
     */
    private void onStudentsLoaded(Result result) {
        // The server's page number decides the merge. Page 1 or lower clears the list and, when
        // the page has students, puts a synthetic type-1 header row first. So 20 students on page
        // 1 give 21 rows, and a later page of 20 adds 20 more.
        if (result.getStatus() == 1) {
            ListData listData = (ListData) result.getData();
            currentPage = listData.getPage();
            List<ClassManageStudent> students = listData.getList();
            if (currentPage <= 1) {
                this.students.clear();
                // 设置类型
                if (students != null && !students.isEmpty()) {
                    ClassManageStudent header = new ClassManageStudent();
                    header.setType(1);
                    this.students.add(header);
                }
            }
            if (students != null) {
                this.students.addAll(students);
            }
            // Runs before notifying the adapter, so the empty message and the list change
            // together.
            updateEmptyView();
            adapter.notifyDataSetChanged();
            // 在新数据加入之后，检测是否还有更多可以加载
            if (currentPage >= listData.getPageCount()) {
                loadMoreFooter.setLoadEnable(true);
                loadMoreFooter.showNoMore();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            } else {
                loadMoreFooter.setLoadEnable(true);
                loadMoreFooter.showReady();
            }
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * 收到班级详情信息
     */
    private void onClassDetailLoaded(Result result) {
        // Success replaces classInfo and rebuilds the group rows. The student rows stay until page
        // 1 of the reload clears them, so updateEmptyView below still counts the old students.
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            groups.clear();
            // 分组
            List<ClassManageGroup> groupList = classInfo.getGroup();
            if (groupList != null && !groupList.isEmpty()) {
                onGroupsReady(groupList);
            }
            updateRightButton();
            // 更新emptyview
            updateEmptyView();
            // 加载第一页学生
            if (classInfo.getStudentCount() > 0) {
                loadStudents(true);
            }
            // With no students and no groups there is nothing to page, so the footer stays
            // disabled.
            if (classInfo.getStudentCount() == 0 && groups.isEmpty()) {
                loadMoreFooter.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        } else {
            // 获取班级详情失败，提供重试按钮
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadAll();
                }
            });
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * 接收到学生分组信息
     */
    private void onGroupsReady(List<ClassManageGroup> groupList) {
        // A type-1 title row, the groups, then the type-2 row of the students in no group.
        ClassManageGroup header = new ClassManageGroup();
        // Worked example: 30 students with groups of 10 and 12 give a total of 22, so an ungrouped
        // row with 8 follows the groups. With groups summing to 30 or more, no ungrouped row is
        // added.
        header.setType(1);
        groups.add(header);
        int total = 0;
        for (ClassManageGroup group : groupList) {
            groups.add(group);
            total += group.getGroupStudentCount();
        }
        if (classInfo.getStudentCount() > total) {
            ClassManageGroup ungroupGroup = new ClassManageGroup();
            ungroupGroup.setType(2);
            ungroupGroup.setGroupName(getString(R.string.class_manager_no_group));
            ungroupGroup.setGroupStudentCount(classInfo.getStudentCount() - total);
            groups.add(ungroupGroup);
        }
    }

    /**
     * Only ever makes the button visible. buildMenuItems returns at least two entries once
     * classInfo exists, so the button appears after the first successful detail load.
     */
    private void updateRightButton() {
        List<String> itemNames = buildMenuItems();
        if (itemNames != null && !itemNames.isEmpty()) {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only when the class reports no students and both row lists are empty. With add
     * permission, the text from the tag phrase to the end becomes a blue, non-underlined link that
     * opens addStudent; LinkMovementMethod is what makes that span respond to taps.
     */
    private void updateEmptyView() {
        if (classInfo.getStudentCount() <= 0 && groups.isEmpty() && students.isEmpty()) {
            if (classInfo.getAddStudentBycouseSet() == 1) {
                String info = getString(R.string.class_manager_empty_message);
                int index = info.indexOf(getString(R.string.class_manager_empty_message_tag));
                SpannableString spannableString = new SpannableString(info);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        addStudent();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#0099ff"));
                        ds.setUnderlineText(false);
                    }
                }, index, info.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyMessageView.setText(spannableString);
                emptyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyMessageView.setText(R.string.class_manager_empty_message_no_auth);
            }
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs in the background. It reads the first element of "data" for the class and the first
     * element of the nested course "data" for the course. Status 1 and the class are set only when
     * the outer array has an entry; otherwise the result stays as the loader delivered it.
     */
    private void parseClassJson(Context context, Result result) {
        if (StringUtils.isBlank(result.getRawData())) {
            return;
        }
        try {
            Clazz parsedClass = new Clazz();
            Course classCourse = new Course();
            JSONObject jsonObject = new JSONObject(result.getRawData());
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                jsonObject = (JSONObject) jsonArray.get(0);//取data的第一个值
                parsedClass.id = jsonObject.optString("id");
                parsedClass.chatid = jsonObject.optString("chatid");
                parsedClass.bbsid = jsonObject.optString("bbsid");
                parsedClass.name = jsonObject.optString("name");
                jsonObject = jsonObject.optJSONObject("course");//获取课程对象
                jsonArray = jsonObject.optJSONArray("data");//获取课程数据
                if (jsonArray != null && jsonArray.length() > 0) {
                    jsonObject = (JSONObject) jsonArray.get(0);
                    classCourse.id = jsonObject.optString("id");
                    classCourse.imageurl = jsonObject.optString("imageurl");
                    classCourse.name = jsonObject.optString("name");
                }
                parsedClass.course = classCourse;
                result.setStatus(1);
                result.setData(parsedClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the first element of "data" into a CourseQrCode with Gson and marks success. An
     * empty or missing array becomes status 0 with a message for onQrCodeLoaded to show.
     */
    private void parseQrCodeJson(Result result) {
        if (StringUtils.isBlank(result.getRawData())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                CourseQrCode courseQrCode = GsonHelper.getInstance().fromJson(jsonArray.get(0).toString(), CourseQrCode.class);
                result.setStatus(1);
                result.setData(courseQrCode);
            } else {
                result.setStatus(0);
                result.setMessage("获取课程二维码出错");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取课程二维码
     */
    private void loadQrCode() {
        // A cached code skips the network entirely and goes straight to the dialog.
        if (qrCode != null) {
            showQrDialog();
            return;
        }
        getSupportLoaderManager().destroyLoader(LOADER_QR_CODE);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.qrCodeUrl(clazz.id));
        getSupportLoaderManager().initLoader(LOADER_QR_CODE, args, new LoaderCallback());
    }

    /**
     * 显示二维码
     */
    private void showQrDialog() {
        // A dialog that exists but is hidden is reused with the current clazz, so a rename since
        // the last showing is reflected; the codes set at creation are kept.
        if (qrCodeDialog != null && !qrCodeDialog.isShowing()) {
            qrCodeDialog.setClazz(clazz);
            qrCodeDialog.show();
            return;
        }
        qrCodeDialog = new QrCodeDialog(this);
        qrCodeDialog.setCodes(qrCode.getInvitecode(), qrCode.getCls2dbcurl());
        qrCodeDialog.setClazz(clazz);
        // The dialog's rename action opens CreateClassActivity for result under REQUEST_RENAME.
        // The rename reaches this screen through the ClassRenameEvent handled in editClassName.
        qrCodeDialog.setOnRenameListener(new QrCodeDialog.OnRenameListener() {
            @Override
            public void onRename(String name) {
                openRenameActivity(name);
            }
        });
        qrCodeDialog.show();
    }

    private void openRenameActivity(String title) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle args = new Bundle();
        // Passes the current course and clazz, so the form edits the class as last loaded or
        // renamed.
        args.putParcelable("courseInfo", course);
        args.putParcelable("classInfo", clazz);
        args.putString("title", getString(R.string.common_rename));
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_RENAME);
    }

    /**
     * 显示更多菜单
     */
    private void showMoreMenu() {
        // The menu is rebuilt on every tap, so its entries follow the current classInfo
        // permissions.
        List<String> itemNames = buildMenuItems();
        if (itemNames == null || itemNames.isEmpty()) {
            return;
        }
        final ListPopupMenu popupMenu = new ListPopupMenu();
        popupMenu.setItems(this, itemNames);
        popupMenu.show(rightButton, Gravity.TOP | Gravity.RIGHT);
        popupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String item) {
                popupMenu.dismiss();
                onMenuItemSelected(item);
            }
        });
    }

    /**
     * Items are matched by their displayed string, so each branch must use the same string
     * resource that the menu was built from.
     */
    private void onMenuItemSelected(String name) {
        if (StringUtils.isEquals(name, getString(R.string.class_manager_new_group))) {// 新建分组
            createGroup();
        } else if (StringUtils.isEquals(name, getString(R.string.class_manager_add_student))) {// 添加成员
            addStudent();
        } else if (StringUtils.isEquals(name, getString(R.string.common_batch_edit))) {// 批量操作
            openBatchEdit();
        } else if (StringUtils.isEquals(name, getString(R.string.class_manager_class_setting))) {// 班级设置
            openClassSettings();
        } else if (StringUtils.isEquals(name, getString(R.string.class_manager_activity_report))) {// 活动报告
            openActivityReport();
        }
    }

    private void openActivityReport() {
        // The report URL includes the current user's puid along with class and course ids.
        String pid = LoginManager.getInstance(this).getCurrentUser().getPuid();
        String url = ApiUrlBuilder.activityReportUrl(clazz.id, pid, course.id);
        FanyaNavigator.getInstance().openUrl(this, "", 2, url);
    }

    /**
     * 打开批量编辑
     */
    private void openBatchEdit() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("classInfo", classInfo);
        // Mode 3 is passed as a bare number to the settings fragment.
        args.putInt("mode", 3);
        Intent intent = new Intent(this, ClassManageSettingsFragment.class);
        intent.putExtras(args);
        startFragmentForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * 创建分组
     */
    private void createGroup() {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        // Mode 2 is passed as a bare number; the editor returns the new group, which insertGroup
        // places before the ungrouped row.
        args.putInt("mode", 2);
        ClassManageGroupEditActivity.start(this, args, REQUEST_GROUP_CREATE);
    }

    /**
     * 添加成员
     */
    private void addStudent() {
        // Unlike the other child screens, these arguments are nested as one Bundle under the extra
        // "args". Any RESULT_OK from the screen triggers reloadAll.
        Bundle args = new Bundle();
        args.putString("classId", clazz.id);
        args.putString("courseId", course.id);
        args.putString("courseAuthName", course.teacherfactor);
        args.putInt("memberType", 0);
        args.putBoolean("needVerification", false);
        args.putBoolean("chooseGroup", true);
        args.putString("title",getString(R.string.pcenter_notes_group_new_member));
        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ADD_STUDENT);
    }

    /**
     * Returns null before the detail load, which keeps the menu and the right button from
     * appearing. The add-member entry needs the add-student permission flag of 1; settings and
     * activity report are always added.
     */
    private List<String> buildMenuItems() {
        if (classInfo == null) {
            return null;
        }
        List<String> itemNames = new ArrayList<>();
        if (classInfo.getAddStudentBycouseSet() == 1) {// 是否有添加成员的权限
            itemNames.add(getString(R.string.class_manager_add_student));
        }
        itemNames.add(getString(R.string.class_manager_class_setting));
        itemNames.add(getString(R.string.class_manager_activity_report));
        return itemNames;
    }

    private void openSearch() {
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("classInfo", classInfo);
        args.putInt("searchMore", 1);
        // The searchMore and from values are passed as bare numbers; a RESULT_OK from search
        // triggers reloadAll.
        args.putInt("from", 1);
        ClassManageSearchActivity.start(this, args, REQUEST_SEARCH);
    }

    /**
     * Any ClassReloadEvent, wherever it is posted, refreshes the whole screen through reloadAll.
     */
    @Subscribe
    public void reloadData(ClassReloadEvent event) {
        reloadAll();
    }

    /**
     * Reads uid and integral from the event JSON and overwrites the first matching student's
     * integral with that value. This replaces the total, unlike the additive score paths. A
     * missing or non-numeric integral is caught and ignored, as is an event arriving while
     * finishing.
     */
    @Subscribe
    public void updateStudentIntegral(IntegralUpdateEvent event) {
        if (StringUtils.isEmpty(event.json) || isFinishing()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(event.json);
            String uid = jsonObject.optString("uid");
            String integral = jsonObject.optString("integral");
            for (ClassManageStudent student : students) {
                if (StringUtils.isEquals(student.getUid(), uid)) {
                    student.setIntegral(Integer.parseInt(integral));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the group rows and page state, then reloads the class detail, whose success asks for
     * page one. Students are cleared only when that page arrives.
     */
    private void reloadAll() {
        groups.clear();
        currentPage = 0;
        loadClassDetail();
    }

    private void reloadStudents() {
        loadStudents(true);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initContent, so this screen stops receiving events once
        // destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_STUDENT) {// 添加成员
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_SEARCH) {// 搜索
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_GROUP_CREATE) {// 创建分组
            // A newly created group is patched into the rows without a server reload;
            // updateEmptyView hides the empty message now that a group row exists.
            if (resultCode == RESULT_OK && data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    insertGroup(group);
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_GROUP_EDIT) {// 编辑分组
            if (resultCode == RESULT_OK && data != null) {
                ClassManageGroup group = data.getParcelableExtra("group");
                if (group != null) {
                    updateGroupName(group);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_GROUP_CHOOSE) {// 选择分组
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_CLASS_INFO) {// 班级信息修改
            // A settings change replaces classInfo and the title text only; groups and students
            // are not reloaded.
            if (resultCode == RESULT_OK && data != null) {
                ClassManageInfo classInfo = data.getParcelableExtra("classInfo");
                if (classInfo != null) {
                    this.classInfo = classInfo;
                    titleView.setText(this.classInfo.getClazzName());
                }
            }
        } else if (requestCode == REQUEST_GROUP_MEMBERS) {// 分组成员变化
            if (resultCode == RESULT_OK && data != null) {
                boolean isChanged = data.getBooleanExtra("isChanged", false);
                if (isChanged) {
                    reloadAll();
                }
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {// 批量编辑
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        }
    }

    /**
     * Matches by group id and renames only the first match; counts and type stay as they are.
     */
    private void updateGroupName(ClassManageGroup group) {
        for (ClassManageGroup g : groups) {
            if (g.getGroupId() == group.getGroupId()) {
                g.setGroupName(group.getGroupName());
                break;
            }
        }
    }

    /**
     * 插入分组到列表
     *
     * @param group
     */
    private void insertGroup(ClassManageGroup group) {
        // With no group rows yet, it builds the title row and the new group. It adds an ungrouped
        // row only if students are listed; that row counts the whole class, since no one is in a
        // group yet.
        if (groups.isEmpty()) {
            ClassManageGroup header = new ClassManageGroup();
            header.setType(1);
            groups.add(header);
            groups.add(group);
            if (!students.isEmpty()) {// 如果有学生，那么也插入未分组分组
                ClassManageGroup ungroupGroup = new ClassManageGroup();
                ungroupGroup.setGroupId(0);
                ungroupGroup.setType(2);
                ungroupGroup.setGroupName("未分组");
                ungroupGroup.setGroupStudentCount(classInfo.getStudentCount());
                groups.add(ungroupGroup);
            }
            return;
        }
        int ungroupIndex = -1;
        // Scans from the end for the ungrouped row (group id 0 and type 2) so the new group lands
        // just before it. Without one, the group is appended last.
        for (int i = groups.size() - 1; i >= 0; i--) {
            ClassManageGroup g = groups.get(i);
            if (g.getGroupId() == 0 && g.getType() == 2) {
                ungroupIndex = i;
                break;
            }
        }
        if (ungroupIndex != -1) {// 找到
            groups.add(ungroupIndex, group);
        } else {
            groups.add(group);
        }
    }

    /**
     * One handler serves the back button, the menu button and the title, distinguished by view id.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                showMoreMenu();
            } else if (id == R.id.tvTitle) {
                loadQrCode();
            }
        }
    }

    /**
     * Each request gets its own callback holding what its result handler needs: the student, the
     * score text, the group, or the multipart body. That keeps two different pending requests from
     * sharing state.
     */
    private class LoaderCallback implements LoaderManager.LoaderCallbacks {
        private ClassManageStudent student;
        private MultipartEntity entity;
        private String scoreText;
        private ClassManageGroup group;

        public LoaderCallback() {
        }

        public LoaderCallback(ClassManageStudent student, String scoreText) {
            this.student = student;
            this.scoreText = scoreText;
        }

        public LoaderCallback(MultipartEntity entity, ClassManageStudent student, String scoreText) {
            this.entity = entity;
            this.student = student;
            this.scoreText = scoreText;
        }

        public LoaderCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        public LoaderCallback(MultipartEntity entity, ClassManageGroup group) {
            this.entity = entity;
            this.group = group;
        }

        public LoaderCallback(MultipartEntity entity, ClassManageStudent student) {
            this.entity = entity;
            this.student = student;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader;
            // These three ids are plain GET requests built from the apiUrl argument; every other
            // id sends the multipart entity stored in this callback.
            if (id == LOADER_CLASS_DETAIL || id == LOADER_STUDENTS || id == LOADER_ADD_SCORE) {// 只使用get
                loader = new DataLoader(TeacherClassManagerActivity.this, args);
            } else {// 带请求体
                loader = new DataLoader(TeacherClassManagerActivity.this, args, entity);
            }
            // Attaching the shared listener is what makes the background parsing above run for
            // every loader created here.
            loader.setOnCompleteListener(loaderCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object o) {
            handleLoadResult(loader, (Result) o);
        }

        public void handleLoadResult(@NonNull Loader loader, Result result) {
            // Hides the progress bar for any finished request, including quiet page loads that
            // never showed it.
            progressBar.setVisibility(View.GONE);
            int id = loader.getId();
            // Destroying the finished loader means a later initLoader with the same id starts a
            // new request instead of redelivering this result.
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_CLASS_DETAIL) {// 获取班级信息
                onClassDetailLoaded(result);
            } else if (id == LOADER_STUDENTS) {
                onStudentsLoaded(result);
            } else if (id == LOADER_DISMISS_GROUP) {// 解散分组
                onDismissGroupResult(result, group);
            } else if (id == LOADER_REMOVE_STUDENT) {// 移除班级成员
                onRemoveStudentResult(result, student);
            } else if (id == LOADER_SET_SCORE) {// 添加成绩请求接口(加分)
                onAddScoreResult(result, student, scoreText);
            } else if (id == LOADER_ADD_SCORE) {//添加成绩请求接口(设置成绩)
                onSetScoreResult(result, student, scoreText);
            } else if (id == LOADER_QR_CODE) {// 获取二维码信息
                onQrCodeLoaded(result);
            } else if (id == LOADER_CLASS_JSON) {//获取班级信息
                onClassJsonLoaded(result);
            }

        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }
    }

    /**
     * Puts the three extras under the names readIntentArgs reads; classId and courseId must be
     * non-empty or the screen loads nothing.
     */
    public static void start(Context context, String classId, String courseId, String className) {
        Bundle args = new Bundle();
        args.putString("classId", classId);
        args.putString("courseId", courseId);
        args.putString("className", className);
        Intent intent = new Intent(context, TeacherClassManagerActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * 修改班级名称
     * @param classRenameEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassRenameEvent classRenameEvent) {
        clazz = classRenameEvent.getClazz();
        setupTitle();
        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            qrCodeDialog.setClazz(clazz);
        }
    }
}
