/*
 * Hosts an ApprovalFragment built from the launching intent's extras. On back, it passes the
 * fragment's result intent back as RESULT_OK only when the fragment reports it should set a
 * result, then finishes.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSingleFragmentActivity;

public class ApprovalBodyActivity extends BaseSingleFragmentActivity {

    private ApprovalFragment bodyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        bodyFragment = ApprovalFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, bodyFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Without a result from the fragment, the caller gets the default result when finish runs.
        if (bodyFragment != null && bodyFragment.shouldSetResult()) {
            setResult(RESULT_OK, bodyFragment.getResultIntent());
        }
        finish();
    }


}
