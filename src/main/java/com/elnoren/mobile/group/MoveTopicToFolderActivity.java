/*
 * Lets the user pick a destination folder for one topic and asks the server to move it there. The
 * folder list, topic and group arrive as intent extras. The list shows a fixed root row as a
 * header, followed by the folders. Choosing a row calls moveToFolder, which starts a DepDataLoader
 * on the move URL. MoveFolderLoaderCallback then returns RESULT_OK with the updated extras and
 * closes the screen. Folders made in TopicCreateFolderActivity come back through onActivityResult
 * and are put at the top of the list, which is handed back both on success and on back press.
 */
package com.elnoren.mobile.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.branch.BranchManager;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtils;

import java.util.ArrayList;

public class MoveTopicToFolderActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private ListView folderListView;

    private MoveFolderAdapter folderAdapter;
    private UserInfo currentUser;

    /**
     * Filled from the "folder" extra and shown by MoveFolderAdapter. New folders are put at index
     * 0, and the list is sent back as "folderList" both after a move and on back press.
     */
    private ArrayList<TopicFolder> folders;
    private TopicFolder currentFolder;
    private Topic topic;

    private LoaderManager loaderManager;
    /**
     * The move loader id and the create-folder request code are both 0. They share the value, and
     * onActivityResult matches the request code 0.
     */
    private static final int LOADER_MOVE_TOPIC = 0;
    private static final int REQUEST_CREATE_FOLDER = 0;
    private int needFlush = 0;//当前文件夹不需要刷新;其它（上一级和下一级）需要刷新
    private UserInfo loginUser;
    private Group group;
    private int folderCreated = 0;//是否新建了文件夹
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    private TopicHelper topicHelper;
    private View loadingView;
    private TopicFolder createdFolder;


    /**
     * initData needs the views found by initViews, and initListeners needs the adapter and folders
     * that initData sets up, so the three calls must keep this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movetopic2folder);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        folderListView = (ListView) findViewById(R.id.listview);
        loadingView = findViewById(R.id.viewLoading);
    }


    private void initData() {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.sub_moveToFolder));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.note_create_folder);
        rightButton.setOnClickListener(this);
        currentUser = LoginManager.getInstance(this).getLoginUser();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the intent has no extras, folders and topic stay null. The adapter then shows no
            // rows, but any row click or move would fail.
            folders = bundle.getParcelableArrayList("folder");
            topic = bundle.getParcelable("topic");
            group = bundle.getParcelable("group");
            currentFolder = bundle.getParcelable("mfolder");
        }
        // The root row is a list header, not an adapter item. It has its own click listener that
        // calls moveToFolder(null), which targets folder id 0.
        View root = getLayoutInflater().inflate(R.layout.item_topicfolder_root, null);
        TextView rootView = (TextView) root.findViewById(R.id.root);
        rootView.setText(getString(R.string.comment_root_folder));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFolder(null);
            }
        });
        // The header is added before setAdapter, as older ListView versions require.
        folderListView.addHeaderView(root);
        folderAdapter = new MoveFolderAdapter();
        folderListView.setAdapter(folderAdapter);
        loaderManager = getSupportLoaderManager();
        loginUser = LoginManager.getInstance(this).getLoginUser();

    }

    private void initListeners() {
        leftButton.setOnClickListener(this);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes list position 0, so folder rows are shifted by one. For
                // example, position 1 maps to folders.get(0).
                TopicFolder folder = folders.get(position - 1);
                moveToFolder(folder);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            openCreateFolder(true);
        }
    }


    /**
     * Marks needFlush as 1 before leaving, and opens the create screen with the group as
     * "groupInfo". The reply arrives in onActivityResult under REQUEST_CREATE_FOLDER.
     */
    private void openCreateFolder(boolean isCreate) {
        needFlush = 1;
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putParcelable("groupInfo", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }


    /**
     * 移动到哪个文件夹
     */
    private void moveToFolder(TopicFolder folder) {
        //如果没哟目录文件夹
        if (folder == null) {
            // Folder id 0 means root. A topic already at root stops here; otherwise the move
            // continues.
            if (topic.getFolderId() == 0) {
                ToastUtils.showText(this, "已在该目录下");
                return;
            }
        } else {
            // Folder ids are compared with the topic's current folder id. For example, choosing
            // folder 5 for a topic already in folder 5 shows the toast and sends no request.
            if (folder.getId() == topic.getFolderId()) {
                ToastUtils.showText(this, "已在该目录下");
                return;
            }
        }
        // initLoader reuses a loader that already exists under the same id and ignores new
        // arguments. Destroying it first makes sure a second pick starts a fresh request with the
        // new URL.
        loaderManager.destroyLoader(LOADER_MOVE_TOPIC);
        Bundle bundle = new Bundle();
        loadingView.setVisibility(View.VISIBLE);
        String url;
        if (folder == null) {
            // The root move sends folder id "0" and sets needFlush to 1. A move into a named
            // folder sets it to 0.
            url = ApiUrls.getMoveTopicToFolderUrl(currentUser.getId(), topic.getId() + "", "0");
            needFlush = 1;
        } else {
            needFlush = 0;
            url = ApiUrls.getMoveTopicToFolderUrl(currentUser.getId(), topic.getId() + "", folder.getId() + "");
        }
        bundle.putString("url", url);
        // onCreateLoader builds the DepDataLoader from this bundle's "url", and onLoadFinished
        // hands the result to handleMoveResult.
        loaderManager.initLoader(LOADER_MOVE_TOPIC, bundle, new MoveFolderLoaderCallback());
    }


    private class MoveFolderLoaderCallback implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object object) {
            TData<String> result = (TData<String>) object;
            handleMoveResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public Loader onCreateLoader(int i, Bundle bundle) {
            return new DepDataLoader<String>(MoveTopicToFolderActivity.this, bundle, String.class, false);
        }

        /**
         * Hides the loading view in both cases. A result of 1 means success: the user sees the
         * server message, branch data is refreshed, and the caller gets needFlush, the topic and
         * the folders. Any other value shows the error and keeps this screen open so the user can
         * pick again.
         */
        public void handleMoveResult(Loader<TData<String>> loader, TData<String> result) {
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                ToastUtils.showText(MoveTopicToFolderActivity.this, result.getMsg());
                BranchManager.getInstance().refresh();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("isNeedFush", needFlush);
                bundle.putParcelable("needFulsh", topic);
                bundle.putParcelableArrayList("folderList", folders);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showText(MoveTopicToFolderActivity.this, result.getErrorMsg());
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CREATE_FOLDER:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle.getInt("folderType") == 1) {
                        TopicFolder newFolder = bundle.getParcelable("topicFolder");
                        if (newFolder != null) {
                            newFolder.setCircleId(Integer.parseInt(group.getId()));
                            createdFolder = newFolder;
                            folders.add(0, newFolder);
                            folderCreated = 1;
                            folderAdapter.notifyDataSetChanged();
                            BranchManager.getInstance().refresh();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("isNeedFush", 1);
        bundle.putParcelableArrayList("folderList", folders);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The ListView wraps this adapter with the header, so the positions here already skip the root
     * row and index folders directly.
     */
    private class MoveFolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered, and only inflates item_topicfolder_move
            // when none is.
            if (convertView == null) {
                convertView = View.inflate(MoveTopicToFolderActivity.this, R.layout.item_topicfolder_move, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);

            TopicFolder topicFolder = folders.get(position);
            name.setText(topicFolder.getName());

            return convertView;
        }
    }
}
