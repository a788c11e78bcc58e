/*
 * Screen with two switches for message notifications. The new-message switch works only locally:
 * it starts from MessageTipConfig.newMsgTip and, on change, writes that static field and saves it
 * per user. The notice-detail switch goes through MessageSettingManager, which loads when the
 * screen opens and saves on each toggle. The results come back to onNoticeLoaded and
 * onNoticeSaved, which may reset the switch from MessageTipConfig.noticeDetail. Both switches
 * ignore fast repeated taps in a touch listener.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ToastUtils;
import com.kyleduo.switchbutton.SwitchButton;

public class MessageSettingActivity extends BaseActivity2 implements View.OnClickListener {

    private Button backButton;
    private TextView titleView;
    private SwitchButton newMsgSwitch;
    private SwitchButton noticeDetailSwitch;
    private Activity activity;
    private UserInfo userInfo;
    private MessageSettingManager settingManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_setting);
        activity = this;
        // Read once; its id is part of the key under which the new-message preference is saved.
        userInfo = LoginManager.getInstance(this).getCurrentUser();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (Button) findViewById(R.id.btnLeft);
        newMsgSwitch = (SwitchButton) findViewById(R.id.cbNewMsgTip);
        noticeDetailSwitch = (SwitchButton) findViewById(R.id.cbNoticeDetail);

        titleView.setText(R.string.new_message_tip);
        backButton.setOnClickListener(this);
        initNewMsgSwitch();
        initNoticeDetailSwitch();
        initSettingManager();
    }

    private void initSettingManager() {
        settingManager = new MessageSettingManager();
        settingManager.setListener(new MessageSettingManager.MessageSettingListener() {
            @Override
            public void onLoaded(Result result) {
                onNoticeLoaded(result);
            }

            @Override
            public void onSaved(Result result) {
                onNoticeSaved(result);
            }
        });
        // The load starts only after the listener is set, so its result always reaches
        // onNoticeLoaded.
        settingManager.load(getApplicationContext());
    }

    private void initNewMsgSwitch() {
        // The switch is set before its change listener is attached, so opening the screen neither
        // saves nor shows a toast; any non-zero value counts as on.
        if (MessageTipConfig.newMsgTip == 0) {
            newMsgSwitch.setChecked(false);
        } else {
            newMsgSwitch.setChecked(true);
        }
        newMsgSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes a fast repeated release, so the switch keeps its state.
                if (event.getAction() == MotionEvent.ACTION_UP && CommonUtils.isFastClick()) {
                    v.setPressed(false);
                    return true;
                }
                return false;
            }
        });
        newMsgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MessageTipConfig.newMsgTip = isChecked ? 1 : 0;
                // stored per user: key prefix followed by the user id
                MessageTipConfig.saveInt(activity, MessageTipConfig.NEW_MSG_TIP_KEY + userInfo.getId(), MessageTipConfig.newMsgTip);
                String answer = isChecked ? getString(R.string.setting_checkbox_tip_open) : getString(R.string.setting_checkbox_tip_close);
                ToastUtils.showText(activity, answer);
            }
        });
    }

    private void initNoticeDetailSwitch() {
        if (MessageTipConfig.noticeDetail == 0) {
            noticeDetailSwitch.setChecked(false);
        } else {
            noticeDetailSwitch.setChecked(true);
        }
        noticeDetailSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same fast-click guard as the new-message switch: a quick repeated release is
                // swallowed and the state does not flip.
                if (event.getAction() == MotionEvent.ACTION_UP && CommonUtils.isFastClick()) {
                    v.setPressed(false);
                    return true;
                }
                return false;
            }
        });
        // Attached only after the initial setChecked above, so that initial state is not sent to
        // the server.
        noticeDetailSwitch.setOnCheckedChangeListener(noticeDetailListener);
    }

    private CompoundButton.OnCheckedChangeListener noticeDetailListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle sends 1 or 0 through the manager; the confirmation toast waits for
            // onNoticeSaved rather than showing here.
            settingManager.save(getApplicationContext(), isChecked ? 1 : 0);
        }
    };

    private void onNoticeLoaded(Result result) {
        // A failed load leaves the switch as initNoticeDetailSwitch set it from the config.
        if (result.getStatus() == 1) {
            restoreNoticeDetailSwitch();
        }
    }

    /** Syncs the switch with the stored value without triggering the change listener. */
    private void restoreNoticeDetailSwitch() {
        noticeDetailSwitch.setOnCheckedChangeListener(null);
        if (MessageTipConfig.noticeDetail == 0) {
            noticeDetailSwitch.setChecked(false);
        } else {
            noticeDetailSwitch.setChecked(true);
        }
        noticeDetailSwitch.setOnCheckedChangeListener(noticeDetailListener);
    }

    private void onNoticeSaved(Result result) {
        if (result.getStatus() == 1) {
            // On success the toast text follows the switch's current state, which is the value
            // just saved.
            String answer = noticeDetailSwitch.isChecked() ? getString(R.string.setting_checkbox_tip_open) : getString(R.string.setting_checkbox_tip_close);
            ToastUtils.showText(activity, answer);
        } else {
            // On failure the switch is reset to whatever MessageTipConfig.noticeDetail holds and
            // the server's message is shown. For example, if noticeDetail is 0 and a save of 1
            // fails, the switch goes back to off without starting another save.
            restoreNoticeDetailSwitch();
            ToastUtils.showText(activity, result.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
