/*
 * Shows a name field under a title bar. The left button closes the screen. The right button is
 * made visible, labelled create, and sends the trimmed name with the user's uid and the group's id
 * to the create-folder URL. A LoadDataTask parses the answer as a TopicFolder. On result 1 the
 * screen toasts the server's message, returns RESULT_OK with the new folder and finishes; on any
 * other answer it stays open and toasts why.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.fanzhou.task.LoadDataTask;
import com.fanzhou.task.TaskListener;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtils;

/**
 * Creates a topic folder in the group of extra "groupInfo"; the result holds "folderType" 1 and
 * the new "topicFolder".
 */
public class TopicCreateFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_create_folder);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.group_new_folder);
        // Read once here and used by the create click, so the caller must pass groupInfo; without
        // it a tap on create throws on group.getId().
        final Group group = getIntent().getParcelableExtra("groupInfo");
        final EditText name = findViewById(R.id.et_name);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button create = findViewById(R.id.btnRight);
        create.setText(R.string.group_create);
        create.setVisibility(View.VISIBLE);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read and trimmed when create is tapped. An empty name is sent as is,
                // because no check is made here.
                create(ApiUrls.getCreateTopicFolderUrl(ApiUrls.getUid(TopicCreateFolderActivity.this), group.getId(), name.getText().toString().trim()));
            }
        });
    }

    private void create(String url) {
        new LoadDataTask<>(this, url, TopicFolder.class, new TaskListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                TData<TopicFolder> data = (TData<TopicFolder>) result;
                // A null answer means the task got nothing back, and result 1 is the only success;
                // every other case falls to the else branch.
                if (data != null && data.getResult() == 1) {
                    ToastUtils.showText(TopicCreateFolderActivity.this, data.getMsg());
                    Intent intent = new Intent();
                    intent.putExtra("folderType", 1);
                    intent.putExtra("topicFolder", data.getData());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A null answer gets a fixed failure text; otherwise the server's error
                    // message is shown.
                    ToastUtils.showText(TopicCreateFolderActivity.this, data == null ? "网络连接失败" : data.getErrorMsg());
                }
            }
        }).execute();
    }
}
