/*
 * Settings screen whose rows each open another screen or action through one click handler, plus a
 * name-verification row whose label follows the account's certification status. onCreate registers
 * with EventBus, reads an optional invite code from the "args" bundle, binds views, starts an
 * unread-tip check that shows or hides a red dot, and starts a loader that fetches the unit
 * account for the current user. The loaded status, and later any RefreshDataEvent, goes through
 * updateAuthStatus. That method stores certifyStatus for the click handler and sets the row's
 * label. onDestroy unregisters from EventBus and marks the tip manager destroyed.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.ui.ClearCacheActivity;
import com.elnoren.mobile.main.ui.MsgTipManager;
import com.elnoren.mobile.settings.InviteFriend2AppActivity;
import com.elnoren.mobile.settings.ModifySettingFragment;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.widget.ListPopupMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppSettingActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Identifies the account loader both in the LoaderManager calls and in the background
     * completion listener, which branches on this id.
     */
    public static final int LOADER_ID_ACCOUNT = 60929;
    private static final int REQUEST_CODE_REAL_NAME = 60930;
    private Button backButton;
    private Button helpButton;
    private View setPwdView;
    private View cleanCacheView;
    private View personalPrivacyView;
    private View feedBackView;
    private View versionView;
    private View newMsgTipView;
    private View accountManageView;
    private View shareAppView;
    private View serviceView;
    private View nameAuthView;

    private ImageView redTagView;
    private MsgTipManager msgTipManager;
    private String myInviteCode;
    private TextView nameAuthStatusView;
    private LoaderManager loaderManager;
    /**
     * Stays 0 until a status arrives. updateAuthStatus treats 1 as verified, 2 as under review and
     * 3 as failed; any other value counts as not verified.
     */
    private int certifyStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_setting);
        msgTipManager = new MsgTipManager(this);
        loaderManager = getSupportLoaderManager();
        // Needed for onRefreshView to receive RefreshDataEvent; it pairs with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getBundleExtra("args");
        if (null != bundle) {
            // Stays null when the launching intent carries no "args" bundle.
            myInviteCode = bundle.getString("myInviteCode");
        }
        // Must run before the two init calls below, because their callbacks write to redTagView
        // and nameAuthStatusView.
        bindViews();
        initMessageTip();
        initAccountLoader();
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.setting);
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        helpButton = (Button) findViewById(R.id.btnRight);
        helpButton.setText(getString(R.string.mine_title_help));
        // The help button is given its text but hidden, so its click branch runs only while it is
        // visible.
        helpButton.setVisibility(View.GONE);
        setPwdView = findViewById(R.id.rlSetPwd);
        cleanCacheView = findViewById(R.id.rlCleanCache);
        personalPrivacyView = findViewById(R.id.rlPersonalPrivacy);
        feedBackView = findViewById(R.id.rlFeedBack);
        versionView = findViewById(R.id.rlVersion);
        redTagView = (ImageView) findViewById(R.id.ivRedTag);
        accountManageView = findViewById(R.id.rlAccountManage);
        shareAppView = findViewById(R.id.rlShareApp);
        newMsgTipView = findViewById(R.id.rlNewMsgTip);
        serviceView = findViewById(R.id.rlService);
        nameAuthView = findViewById(R.id.rlNameAuth);
        nameAuthStatusView = (TextView) findViewById(R.id.tvNameAuthStatus);

        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        setPwdView.setOnClickListener(this);
        cleanCacheView.setOnClickListener(this);
        personalPrivacyView.setOnClickListener(this);
        feedBackView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        accountManageView.setOnClickListener(this);
        shareAppView.setOnClickListener(this);
        newMsgTipView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        nameAuthView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view against the fields assigned in bindViews.
        if (v == backButton) {
            finish();
        } else if (v == helpButton) {
            showHelpMenu();
        } else if (v == setPwdView) {
            openSettingFragment(1);
        } else if (v == cleanCacheView) {
            openClearCache();
        } else if (v == personalPrivacyView) {
            openPersonalSetting();
        } else if (v == feedBackView) {
            openFeedBack();
        } else if (v == versionView) {
            openVersionUpgrade();
        } else if (v == accountManageView) {
            openPersonProfile();
        } else if (v == shareAppView) {
            openInviteFriend();
        } else if (v == newMsgTipView) {
            openMessageSetting();
        } else if (v == serviceView) {
            openOnlineService();
        } else if (v == nameAuthView) {
            // certification under review (status 2) cannot be restarted
            if (certifyStatus == 2) {
                ToastUtils.showTextRes(this, R.string.auth_status_doing_tip);
            } else {
                openNameAuth();
            }
        }
    }

    private void openOnlineService() {
        // openOnlineService and openFeedBack pass the same system id and text code to
        // GroupNavigator.open, so both rows lead to the same destination.
        int sysId = 199315;
        String textCode = "YOUR_SERVICE_TEXT_CODE";
        GroupNavigator.open(this, String.valueOf(sysId), textCode, null);
    }

    private void openSettingFragment(int modifyType) {
        Intent intent = new Intent(this, SwipeBackFragmentContainerActivity.class);
        // The fragment is named by its class name in the "fragment" extra, and the modify type
        // travels in the same intent extras.
        intent.putExtra("fragment", ModifySettingFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt("modify", modifyType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openClearCache() {
        Intent cacheIntent = new Intent(this, ClearCacheActivity.class);
        startActivity(cacheIntent);
    }

    private void openPersonalSetting() {
        Intent personalIntent = new Intent(this, PersonalSettingActivity.class);
        startActivity(personalIntent);
    }

    private void openFeedBack() {
        int sysId = 199315;
        String textCode = "YOUR_SERVICE_TEXT_CODE";
        GroupNavigator.open(this, String.valueOf(sysId), textCode, null);
    }

    private void openVersionUpgrade() {
        Intent intent = new Intent(this, VersionUpgradActivity.class);
        Bundle bundle = new Bundle();
        // The invite code is added only when present, but the "args" bundle is always attached,
        // even when empty.
        if (null != myInviteCode) {
            bundle.putString("myInviteCode", myInviteCode);
        }
        intent.putExtra("args", bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    private void showHelpMenu() {
        // The labels are kept as finals because the menu listener picks its action by string
        // equality with the clicked item's text, not by position.
        final String questionText = getString(R.string.setting_numble_question);
        final String helpText = getString(R.string.setting_help);
        List<String> items = new ArrayList<>();
        items.add(questionText);
        items.add(helpText);
        final ListPopupMenu popupMenu = new ListPopupMenu();
        popupMenu.setup(this, items);
        popupMenu.showAt(helpButton, Gravity.RIGHT|Gravity.TOP);
        popupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String item) {
                // The popup is dismissed before the fast-click check, so even a throttled tap
                // closes the menu.
                popupMenu.dismiss();
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (StringUtils.isEqual(item, questionText)) {
                    openWebPage(item, ApiUrls.getQuestionUrl());
                } else if (StringUtils.isEqual(item, helpText)) {
                    openWebPage(item, ApiUrls.getHelpUrl());
                } else if (StringUtils.isEqual(item, "在线客服")) {
                    int sysId = 199315;
                    String textCode = "YOUR_SERVICE_TEXT_CODE";
                    GroupNavigator.open(AppSettingActivity.this, String.valueOf(sysId), textCode, null);
                }
            }
        });
    }

    private void openWebPage(String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(url);
        params.setTitle(title);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openPersonProfile() {
        Intent intent = new Intent();
        intent.setClass(this, PersonProfileActivity.class);
        startActivity(intent);
    }

    private void openInviteFriend() {
        Bundle bundle = this.getIntent().getBundleExtra("args");
        // Reads the launch bundle again instead of the myInviteCode field; when there is no
        // bundle, a null code is put under "myInviteCode", whereas openVersionUpgrade leaves the
        // key out.
        String myInviteCode = bundle != null ? bundle.getString("myInviteCode") : null;
        Intent intent = new Intent(this, InviteFriend2AppActivity.class);
        Bundle bdl = new Bundle();
        bdl.putString("myInviteCode", myInviteCode);
        intent.putExtra("args", bdl);
        startActivity(intent);
    }

    private void openNameAuth() {
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getRealNameAuthUrl());
        params.setTitle("实名认证");
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        // The verification page is opened for a result under REQUEST_CODE_REAL_NAME rather than
        // with a plain startActivity.
        startActivityForResult(intent, REQUEST_CODE_REAL_NAME);
    }

    private void openMessageSetting() {
        Intent messageSettingIntent = new Intent(this, MessageSettingActivity.class);
        startActivity(messageSettingIntent);
    }

    private void initMessageTip() {
        msgTipManager.setMsgTipListener(new MsgTipManager.MsgTipListener() {
            @Override
            public void onResult(boolean data, String addinfo) {
                // A true result shows the red dot and a false one hides it; addinfo is ignored.
                if (data) {
                    redTagView.setVisibility(View.VISIBLE);
                } else {
                    redTagView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // Dereferences getCurrentUser() directly, so this screen expects a logged-in user when it
        // is created.
        msgTipManager.checkTip(LoginManager.getInstance(this).getCurrentUser().getPuid());
    }

    private void initAccountLoader() {
        // initLoader reuses an existing loader with the same id, so destroying it first makes sure
        // a new loader is built with this URL.
        loaderManager.destroyLoader(LOADER_ID_ACCOUNT);
        String url = ApiUrls.getUnitAccountUrl(LoginManager.getInstance(this).getCurrentUser().getPuid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_ID_ACCOUNT, bundle, new AccountLoaderCallbacks());
    }

    /**
     * Uses the raw LoaderCallbacks type, so onLoadFinished gets an Object and casts it to Result.
     */
    private class AccountLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The args bundle carries the "apiUrl" entry built in initAccountLoader; the
            // completion listener parses the response in the background.
            DataLoader loader = new DataLoader(AppSettingActivity.this, args);
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        public void deliverResult(Loader loader, Result result) {
            // The loader is destroyed as soon as its first result arrives, so each fetch delivers
            // once; a new fetch needs initAccountLoader again.
            loaderManager.destroyLoader(loader.getId());
            if (loader.getId() == LOADER_ID_ACCOUNT) {
                onAccountLoaded(result);
            }
        }
    }

    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result data) {
            if (id == LOADER_ID_ACCOUNT) {
                // Parses the response as UnitAccountData on the background thread; onAccountLoaded
                // later casts result.getData() to that type.
                DataParser.parseObject(context, data, UnitAccountData.class);
            }
        }
    };

    private void onAccountLoaded(Result result) {
        // Only status 1 counts as success; any other status, or null data, leaves both the label
        // and certifyStatus unchanged.
        if (result.getStatus() == 1) {
            UnitAccountData unitAccountData = (UnitAccountData) result.getData();
            if (null != unitAccountData) {
                updateAuthStatus(unitAccountData.getIsCertify());
            }
        }
    }

    /**
     * For example, status 0 sets the not-verified text and adds the red dot and arrow drawables.
     * Only that branch sets drawables; the other branches keep whatever drawables the view already
     * has.
     */
    private void updateAuthStatus(int status) {
        certifyStatus = status;
        if (certifyStatus == 1) {
            nameAuthStatusView.setText(R.string.auth_status_done);
        } else if (certifyStatus == 2) {
            nameAuthStatusView.setText(R.string.auth_status_doing);
        } else if (certifyStatus == 3) {
            nameAuthStatusView.setText(R.string.auth_status_fail);
        } else {
            nameAuthStatusView.setText(R.string.auth_status_undo);
            nameAuthStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_circle_bg_tag, 0, R.drawable.ic_group_info_right_arrow, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tip manager is flagged as destroyed, and the event subscription ends here.
        msgTipManager.setDestroyed(true);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefreshView(RefreshDataEvent refreshDataEvent) {
        // The event's status type is used directly as the certification status. For example, an
        // event carrying 2 shows the under-review label and blocks opening the page again.
        updateAuthStatus(refreshDataEvent.getStatusType());
    }

}
