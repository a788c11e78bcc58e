/*
 * Hosts a NoticeFolderListFragment in fl_container, with the intent's extras as its arguments, and
 * adds it only on first creation.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;

/**
 * 文件夹列表
 */
public class NoticeListFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        NoticeFolderListFragment noticeFolderListFragment = new NoticeFolderListFragment();
        noticeFolderListFragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if the state has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, noticeFolderListFragment).commitAllowingStateLoss();
    }
}
