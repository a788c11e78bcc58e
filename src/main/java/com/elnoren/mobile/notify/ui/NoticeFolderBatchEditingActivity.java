/*
 * Hosts a NoticeFolderBatchFragment with the intent's extras as arguments.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 *
 * 文件夹批量修改
 *
 */
public class NoticeFolderBatchEditingActivity extends BaseFragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        Fragment f = new NoticeFolderBatchFragment();
        f.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, f).commit();
    }
    /**
     * Every call to finish, from any exit path, reports RESULT_OK to the caller, so the caller
     * always sees an OK result.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}
