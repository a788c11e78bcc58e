/*
 * Lets the user move one notice, or a batch given by noticeId, into another folder. onCreate reads
 * the launch extras, builds a root-folder header row and an adapter over the shared folders list,
 * then loads that list from the server. Tapping the header moves to root through moveToFolder, and
 * picking a folder reaches onFolderSelected through the adapter's callback. Either move, on a
 * result of 1, sets RESULT_OK with the move details, finishes and posts a NoticeMoveEvent on the
 * default EventBus. The create-folder icon opens NoticeListFolderActivity, and its OK result
 * reloads the list and posts a FolderEvent.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.event.FolderEvent;
import com.elnoren.mobile.notify.event.NoticeMoveEvent;
import com.elnoren.mobile.notify.widget.LabelView;
import com.fanzhou.task.LoadDataTask;
import com.fanzhou.task.SimpleTaskListener;
import com.fanzhou.task.TaskListener;
import com.fanzhou.to.TData;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.TextUtil;
import com.fanzhou.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveNoticeFolderActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, MoveFolderAdapter.FolderSelectListener {

    /**
     * Request code for the create-folder screen, matched in onActivityResult.
     */
    private static final int REQUEST_CREATE_FOLDER = 10;
    private View loadingView;
    private ListView listView;
    private MoveFolderAdapter adapter;
    private LabelView headerView;
    /**
     * Created once in onCreate and handed to the adapter as this same instance. fetchFolders
     * clears and refills it in place, so reassigning it would leave the adapter showing the old
     * list.
     */
    private List<Folders> folders;
    private NoticeInfo noticeInfo;
    /**
     * Folder the notices are moved from, taken from the folderId extra. 0 is treated as the root
     * folder that the header row stands for. It is also sent back in the result and in the move
     * events.
     */
    private int folderId;
    /**
     * When non-empty, it is used as the notice id in the move URL in place of noticeInfo's id.
     */
    private String noticeId;
    private TextView loadingText;
    /**
     * Any non-empty kw extra stops bindFolders from marking a current folder or passing noticeInfo
     * to the adapter.
     */
    private String keyword;
    /**
     * 1 for a single notice from noticeInfo, otherwise the moveNoticeNumber extra (0 if absent).
     * It is passed on in the result and the event.
     */
    private int moveNoticeNumber;
    /**
     * 1 when the single notice is unread, otherwise the eum extra. It stays 0 when neither
     * applies.
     */
    private int unreadFlag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_notice_folder_layout);

        Intent intent = getIntent();
        if (intent != null) {
            noticeInfo = intent.getParcelableExtra("noticeInfo");
            folderId = intent.getIntExtra("folderId", 0);
            noticeId = intent.getStringExtra("noticeId");
            keyword = intent.getStringExtra("kw");

            // A noticeInfo extra means a single-notice move, so the count and unread flag are
            // derived from it. Without one, they are read from extras supplied by a batch caller.
            if (noticeInfo != null) {
                moveNoticeNumber = 1;
                // getIsread() of 0 counts as unread. For example, an unread notice gives
                // moveNoticeNumber 1 and unreadFlag 1.
                if (noticeInfo.getIsread() == 0) {
                    unreadFlag = 1;
                }
            } else {
                moveNoticeNumber = intent.getIntExtra("moveNoticeNumber", 0);
                unreadFlag = intent.getIntExtra("eum", 0);
            }
        }

        // Must exist before initAdapter, which hands this instance to the adapter.
        folders = new ArrayList<>();

        // initViews adds the header before initAdapter calls setAdapter, an order older ListView
        // versions require. fetchFolders runs last because its callback uses the adapter.
        initViews();
        initAdapter();
        refreshFolders();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        loadingView = findViewById(R.id.vLoading);
        loadingText = (TextView) findViewById(R.id.tvLoading);

        ImageView ivCreateFolder = (ImageView) findViewById(R.id.ivCreateFolder);
        ivCreateFolder.setVisibility(View.VISIBLE);
        ivCreateFolder.setOnClickListener(this);
        // Text for the overlay that onFolderSelected shows while a move is being saved.
        loadingText.setText("正在保存，请稍后...");
        findViewById(R.id.btnLeft).setOnClickListener(this);
        listView.setOnItemClickListener(this);

        headerView = new LabelView(this);
        // The header is drawn in color_808080 when the notice already sits in root and in
        // color_333333 otherwise. noticeInfo's own folderId takes priority over the folderId
        // extra, matching the click handler below.
        if (noticeInfo != null) {
            if (noticeInfo.getFolderId() == 0) {
                headerView.setLabelTextColor(getResources().getColor(R.color.color_808080));
            } else {
                headerView.setLabelTextColor(getResources().getColor(R.color.color_333333));
            }
        } else {
            if (folderId == 0) {
                headerView.setLabelTextColor(getResources().getColor(R.color.color_808080));
            } else {
                headerView.setLabelTextColor(getResources().getColor(R.color.color_333333));
            }
        }
        headerView.initStyle();
        headerView.setLabel(getString(R.string.comment_root_folder));
        headerView.updateStyle();
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving into the folder the notice already occupies is refused with a toast; only
                // a non-root source leads to the move to root.
                if (noticeInfo != null) {
                    if (noticeInfo.getFolderId() == 0) {
                        ToastUtils.showText(MoveNoticeFolderActivity.this, "同一目录下不能移动");
                    } else {
                        moveToFolder();
                    }
                } else {
                    if (folderId == 0) {
                        ToastUtils.showText(MoveNoticeFolderActivity.this, "同一目录下不能移动");
                    } else {
                        moveToFolder();
                    }
                }
            }
        });
        // As a header, this row sits above the adapter's rows and is not part of the folders list.
        listView.addHeaderView(headerView);
    }

    private void initAdapter() {
        adapter = new MoveFolderAdapter(this, folders);
        listView.setAdapter(adapter);
        adapter.setFolderSelectListener(this);
    }

    /**
     * Moves the notices to root by passing a null folder uuid to getMoveNoticeUrl, unlike
     * onFolderSelected. It checks network and login first, and it shows no loading overlay and has
     * no fast-click guard.
     */
    private void moveToFolder() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNoNetwork(this);
            return;
        }
        if (LoginManager.getInstance(this).getAccount() == null) {
            ToastUtils.showText(this, "未登录");
            return;
        }

        String url;
        // Either noticeId or noticeInfo has to be supplied; with an empty noticeId, the id comes
        // from noticeInfo.
        if (TextUtil.isEmpty(noticeId)) {
            url = ApiUrls.getMoveNoticeUrl(this, null, "" + noticeInfo.getId());
        } else {
            url = ApiUrls.getMoveNoticeUrl(this, null, noticeId);
        }
        new LoadDataTask<>(this, url, Folders.class, new SimpleTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<Folders> data = (TData<Folders>) result;
                // A result of 1 is success. The toast shows getMsg() on success and getErrorMsg()
                // otherwise.
                if (data.getResult() == 1) {
                    Intent intent = new Intent();
                    // Returns the source folderId, not the destination, together with noticeInfo.
                    intent.putExtra("folderId", folderId);
                    intent.putExtra("noticeInfo", noticeInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                    // Lets subscribers outside this screen learn of the move. This event form
                    // carries no destination folder.
                    EventBus.getDefault().post(new NoticeMoveEvent(noticeInfo, 4));
                    ToastUtils.showText(MoveNoticeFolderActivity.this, data.getMsg());
                } else {
                    ToastUtils.showText(MoveNoticeFolderActivity.this, data.getErrorMsg());
                }

            }
        }).execute();

    }


    /**
     * 刷新 方法
     */
    private void refreshFolders() {
        // Single reload entry point, used by onCreate and after a folder is created.
        fetchFolders();
    }

    /**
     * Loads the folder list. A null result leaves the list untouched. Any other result clears it
     * and notifies the adapter; only a success with a non-empty JSON array refills it.
     */
    private void fetchFolders() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNoNetwork(this);
            return;
        }
        if (LoginManager.getInstance(this).getAccount() == null) {
            ToastUtils.showText(this, "未登录");
            return;
        }
        String url = ApiUrls.getFolderListUrl(this);
        // Requested as String, so data.getData() holds the raw JSON array text parsed below.
        new LoadDataTask<>(this, url, String.class, new TaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                if (null == result) {
                    return;
                }
                TData<String> data = (TData<String>) result;
                int code = data.getResult();
                folders.clear();
                if (code == 1 && !StringUtils.isEmpty(data.getData())) {
                    try {
                        // Every element must have each key read below, because JSONObject.get
                        // throws JSONException for a missing one. Such an exception keeps the
                        // folders already added, skips bindFolders, and still reaches
                        // notifyDataSetChanged.
                        JSONArray jsonArray = new JSONArray(data.getData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Folders folder = new Folders();
                            JSONObject json = jsonArray.getJSONObject(i);
                            // JSONObject.get returns boxed values, which these casts unbox to int
                            // or long for each field.
                            int createrPuid = (int) json.get("createrPuid");
                            String folderName = (String) json.get("folderName");
                            int id = (int) json.get("id");
                            long insertTime = (long) json.get("insertTime");
                            int noticeCount = (int) json.get("noticeCount");
                            int order = (int) json.get("order");
                            int pid = (int) json.get("pid");
                            int top = (int) json.get("top");
                            long updateTime = (long) json.get("updateTime");
                            String uuid = (String) json.get("uuid");
                            String xpath = (String) json.get("xpath");
                            folder.setCreaterPuid(createrPuid);
                            folder.setFolderName(folderName);
                            folder.setId(id);
                            folder.setInsertTime(insertTime);
                            folder.setNoticeCount(noticeCount);
                            folder.setOrder(order);
                            folder.setPid(pid);
                            folder.setTop(top);
                            folder.setUpdateTime(updateTime);
                            folder.setUuid(uuid);
                            folder.setXpath(xpath);
                            MoveNoticeFolderActivity.this.folders.add(folder);
                        }
                        // Runs only after a complete parse, so the current folder is looked up
                        // among all loaded folders.
                        bindFolders(folders);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every non-null reply, including failures and empty data, so a cleared
                // list is shown as empty.
                adapter.notifyDataSetChanged();
            }


            @Override
            public void onUpdateProgress(Object progress) {
            }
        }).execute();
    }


    /**
     * Marks a folder as current when folderId is non-zero, equals the folder's id and keyword is
     * empty. Any other folder, with noticeInfo present and keyword empty, passes noticeInfo to the
     * adapter again. Example: folderId 7, ids [3, 7, 9], no keyword and noticeInfo set gives
     * setCurrentFolder for 7 and setNoticeInfo for 3 and 9.
     */
    private void bindFolders(List<Folders> list) {
        for (int i = 0; i < list.size(); i++) {
            Folders folder = list.get(i);
            if (folderId != 0 && folder.getId() == folderId && StringUtils.isEmpty(keyword)) {
                adapter.setCurrentFolder(folder);
            } else {
                if (noticeInfo != null && StringUtils.isEmpty(keyword)) {
                    adapter.setNoticeInfo(noticeInfo);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The back button goes through onBackPressed, so it takes the same path as the system back
        // key.
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        } else if (v.getId() == R.id.ivCreateFolder) {
            // Opens the folder screen for a result; onActivityResult reloads the list after a
            // folder is created there.
            Intent intent = new Intent(MoveNoticeFolderActivity.this, NoticeListFolderActivity.class);
            startActivityForResult(intent, REQUEST_CREATE_FOLDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CREATE_FOLDER && resultCode == RESULT_OK) {
            // The new folder comes back as the folders parcelable. The list is reloaded from the
            // server rather than appended to, and the FolderEvent informs other subscribers.
            Folders folder = intent.getParcelableExtra("folders");
            refreshFolders();
            EventBus.getDefault().post(new FolderEvent(folder));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

    }

    /**
     * Called by the adapter when a folder row is chosen. The parameter, though named folders, is
     * the single target folder and shadows the field. Network, login and the fast-click guard run
     * before any request is sent.
     */
    @Override
    public void onFolderSelected(Folders folders) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNoNetwork(this);
            return;
        }
        if (LoginManager.getInstance(this).getAccount() == null) {
            ToastUtils.showText(this, "未登录");
            return;
        }
        // A repeat tap within the interval given to isFastClick returns here, so one selection
        // sends one move request.
        if (CommonUtils.isFastClick(300)) {
            return;
        }
        String url;
        if (TextUtil.isEmpty(noticeId)) {
            url = ApiUrls.getMoveNoticeUrl(this, folders.getUuid(), "" + noticeInfo.getId());
        } else {
            url = ApiUrls.getMoveNoticeUrl(this, folders.getUuid(), noticeId);
        }
        // The saving overlay stays up on success because the screen finishes; on failure it is
        // hidden again.
        loadingView.setVisibility(View.VISIBLE);
        new LoadDataTask<>(this, url, Folders.class, new SimpleTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<Folders> data = (TData<Folders>) result;
                if (data.getResult() == 1) {
                    Folders folder = data.getData();
                    if (folder != null) {
                        // The result carries the destination folder plus the count and unread
                        // flag, under the same extra keys that onCreate reads.
                        Intent intent = new Intent();
                        intent.putExtra("folder", folder);
                        intent.putExtra("noticeInfo", noticeInfo);
                        intent.putExtra("moveNoticeNumber", moveNoticeNumber);
                        intent.putExtra("eum", unreadFlag);
                        setResult(RESULT_OK, intent);
                        finish();
                        // Unlike the root move, this event also carries the destination, count,
                        // unread flag and source folderId.
                        EventBus.getDefault().post(new NoticeMoveEvent(noticeInfo, folder, moveNoticeNumber, unreadFlag, folderId, 4));
                        ToastUtils.showText(MoveNoticeFolderActivity.this, data.getMsg());
                    }
                } else {
                    ToastUtils.showText(MoveNoticeFolderActivity.this, data.getErrorMsg());
                    // The reply can arrive after the screen is destroyed, so the overlay is
                    // touched only while the screen still exists.
                    if (!ActivityUtils.isDestroyed(MoveNoticeFolderActivity.this)) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        }).execute();
    }
}
