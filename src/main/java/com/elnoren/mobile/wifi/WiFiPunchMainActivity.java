/*
 * Drives a Wi-Fi attendance screen in two modes, chosen by the "viewRecord" intent extra. In
 * normal mode it shows today's clock, locates the device, matches the connected Wi-Fi against the
 * configured attendance networks and lets the user punch in or out. In record mode it only lists
 * the records of a passed AttWifiCard. Every server call goes through the LoaderManager with a
 * DataLoader: loadCompleteListener parses the raw JSON into the Result by loader id, then
 * LoaderCallback routes it to a UI handler. State shared by these steps lives in fields
 * (currentWifi, punchWifiState, wifiId, currentRecord, punchTime, punchRecords), so their write
 * order matters.
 */
package com.elnoren.mobile.wifi;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.elnoren.email.utils.DpUtils;
import com.elnoren.fanya.common.api.ApiUrlBuilder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.sign.location.LocationHelper;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.widget.roundedimageview.RoundedImageView;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.pickerview.widget.listener.OnDateScrollListener;
import com.elnoren.reader.util.ScreenUtils;
import com.elnoren.reader.util.ToastUtils;
import com.elnoren.util.SignUtils;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns one daemon Timer and one PunchHandler. It also owns one broadcast receiver,
 * registered only in normal mode, and all three are released in onDestroy.
 */
public class WiFiPunchMainActivity extends BaseActivity {
    /**
     * Custom broadcast action; on receipt the configured Wi-Fi list is fetched again, so a removed
     * network stops matching.
     */
    public static final String DELETE_WIFI_ACTION = "com.elnoren.wifipunch.deletewifi";
    /**
     * Custom broadcast action that runs the same delayed Wi-Fi re-check as a system network
     * change.
     */
    public static final String WIFI_STATE_CHANGE_ACTION = "com.elnoren.wifi.statechange";
    private static final String TAG = "WiFiPunchMainActivity";
    /**
     * Request code compared in onActivityResult; it lives apart from the loader ids below even
     * though the value is shared.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Loader ids select both the background parser in loadCompleteListener and the UI handler in
     * handleLoadResult, so each id must stay unique among loaders.
     */
    private static final int REQUEST_PUNCH = 1;
    private static final int REQUEST_CLOCKIN_LIST = 2;
    private static final int REQUEST_WIFI_LIST = 3;
    private static final int REQUEST_PUNCH_UPDATE = 4;
    private ImageView wifiStateIcon, rightIcon;
    private RoundedImageView userHeaderIcon;
    private TextView timeText, wifiStateText, userNameText, punchCardText, noDataText, timerText, switchPunchCardText;
    private Button leftButton;
    private TextView titleText;
    private LinearLayout punchLayout;
    private LinearLayout wifiInLayout;
    private RecyclerView recordRecyclerView;
    /**
     * Records shown for the selected day, handed to the adapter at creation; changes here are
     * followed by notifyDataSetChanged before the list reflects them.
     */
    private List<PunchRecord> punchRecords = new ArrayList<>();
    private PunchRecordAdapter adapter;
    private UserInfo userInfo;
    /**
     * Last Wi-Fi read from WifiPunchUtils.getCurrentWifi; it is refreshed on network broadcasts
     * and used for MAC matching and punch parameters.
     */
    private WifiInfo currentWifi;
    /**
     * True when the next punch is a punch-in (punchType 1), false for punch-out (punchType 2).
     */
    private boolean punchIn = true;
    private TimePickerView datePicker = null;
    private Timer clockTimer;
    private PunchRecord currentRecord;
    /**
     * Server id of the matched attendance Wi-Fi; it is written only on a MAC match, so it
     * otherwise keeps its earlier value.
     */
    private int wifiId = 0;
    private View loadingView;
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * False while a past date is selected, which stops refreshPunchView from auto-scrolling the
     * list.
     */
    private boolean showingToday = true;
    private BDLocation location;
    /**
     * Duty sent with a new punch: 1 means punch-in, 2 means punch-out.
     */
    private int punchType = 1;
    /**
     * Time of the current punch in milliseconds; it is set before the request and may be replaced
     * by the server's clockinDate or a later success time.
     */
    private long punchTime;
    /**
     * Raw "data" string of the last successful Wi-Fi list response, kept so refreshWifiState can
     * re-match without a network call.
     */
    private String wifiListJson;
    /**
     * Set only by scheduleDelayedLoad, so the empty-list retry runs at most once per activity
     * instance.
     */
    private boolean retried;
    /**
     * Ordinal of PunchWifiState, written by matchWifiList and by the broadcast handlers.
     */
    private int punchWifiState;
    private PunchHandler handler;
    private int year, month;
    private PunchResultDialog punchResultDialog;
    private ConfirmPunchDialog confirmPunchDialog;
    private RepeatPunchDialog repeatPunchDialog;
    /**
     * 1 means read-only record mode; any other value means the normal punch screen.
     */
    private int viewRecord;
    private AttWifiCard wifiCard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_punch_main);
        // Views, userInfo and handler must exist before initData runs, and initData creates the
        // adapter that bindListeners then attaches its click listener to.
        bindViews();
        initData();
        bindListeners();
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extra defaults to 0, which selects the normal punch screen.
        viewRecord = intent.getIntExtra("viewRecord", 0);
        adapter = new PunchRecordAdapter(punchRecords);
        // Record mode shows another user's saved card, so the menu icon, date picker and punch
        // controls are hidden or disabled.
        if (viewRecord == 1) {
            adapter.setViewRecord(true);
            recordRecyclerView.setAdapter(adapter);
            rightIcon.setVisibility(View.GONE);
            wifiCard = intent.getParcelableExtra("wifiCard");
            timeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            timeText.setTextColor(getResources().getColor(R.color.color_333333));
            // A card-mode launch without a card closes the screen. The adapter already exists at
            // this point, so bindListeners after this return still works.
            if (wifiCard == null) {
                finish();
                return;
            }
            wifiInLayout.setVisibility(View.GONE);
            punchLayout.setVisibility(View.GONE);
            titleText.setText(wifiCard.getTitle());
            timeText.setText(wifiCard.getClockinDate());
            Glide.with(this).load(wifiCard.getIconUrl()).into(userHeaderIcon);
            userNameText.setText(wifiCard.getUser());
            loadWifiCardRecords(wifiCard);
        } else {// 正常显示
            recordRecyclerView.setAdapter(adapter);
            titleText.setText(getResources().getString(R.string.wifi_punch));
            Glide.with(this).load(userInfo.getAvatarUrl()).into(userHeaderIcon);
            userNameText.setText(userInfo.getRealName());
            timeText.setText(WifiPunchUtils.formatDate(System.currentTimeMillis()));
            // Order matters here: initWifiState sets currentWifi before matchWifiList reads it on
            // the Wi-Fi list response. The receiver is registered before the records load so later
            // network changes are seen.
            initWifiState();
            startClock();
            initLocation();
            loadWifiRecords();
            registerWifiReceiver();
            // An empty selector makes loadClockinRecords fall back to today's date.
            loadClockinRecords("");
        }
    }

    // 定位数据回调
    private void registerLocationListener() {
        // The callback keeps updating the location field and never reports a one-shot request.
        // Failures are ignored, so location keeps its previous value, or null if no fix has
        // arrived yet.
        LocationHelper.getInstance(getApplicationContext()).setLocationCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationUpdated(BDLocation loc) {
                location = loc;
            }

            @Override
            public boolean isLocationOnce() {
                return false;
            }

            @Override
            public void onLocationFailed(BDLocation loc) {
            }
        });
        // The same singleton is started again in onResume and stopped in onPause, which ties
        // updates to the visible lifecycle.
        LocationHelper.getInstance(getApplicationContext()).start();
    }

    // 初始化地理位置
    private void initLocation() {
        registerLocationListener();
    }

    // 签到记录结果处理
    private void handleRecordsResult(Result result) {
        // Clearing first means a failed load leaves an empty list rather than the previous day's
        // records.
        punchRecords.clear();
        // Status 1 is set by parseClockinList only after the whole array parsed. On status 0 the
        // data is not read, because it may be unset after a JSON error.
        if (result.getStatus() == 1) {
            List<PunchRecord> records = (List<PunchRecord>) result.getData();
            punchRecords.addAll(records);
        }
        adapter.notifyDataSetChanged();
        refreshPunchView();
    }

    // 打卡结果处理
    private void handlePunchResult(Result result) {
        try {
            // Undoes the setClickable(false) made on tap, whether the punch succeeded or not, so
            // the button works again.
            punchLayout.setClickable(true);
            if (result.getStatus() == 1) {
                List<PunchRecord> list = (List<PunchRecord>) result.getData();
                // On success the data is the single-element list built in parsePunchResponse,
                // holding currentRecord with its server id and time.
                punchRecords.addAll(list);
                adapter.notifyDataSetChanged();
                // The result dialog uses currentRecord's duty, so a punch-out shows the after-work
                // variant.
                if (adapter.getItemCount() > 0) {
                    showPunchResultDialog(currentRecord.getDuty());
                }
                refreshPunchView();
            } else {
                ToastUtils.showToast(this, result.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    // 打卡数据处理
    private void handlePunchUpdateResult(Result result) {
        try {
            adapter.notifyDataSetChanged();
            // This handler parses the raw response itself, because loadCompleteListener has no
            // case for the update loader id. handleTimeUpdateResult has already changed the
            // record's time by then.
            JSONObject jsonObject = new JSONObject(result.getRawData());
            if (jsonObject.getBoolean("success")) {
                showPunchResultDialog(currentRecord.getDuty());
                refreshPunchView();
            } else {
                ToastUtils.showToast(this, jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


    /**
     * Called after every record change so the empty-state view, the auto-scroll and the punch
     * button label stay in step with the list.
     */
    private void refreshPunchView() {
        updateRecordVisibility();
        // Jumps to the newest record only on today's view in normal mode; past days and card mode
        // keep their scroll position.
        if (adapter.getItemCount() > 0 && showingToday && viewRecord != 1) {
            recordRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
        updatePunchButtonText();
    }

    // 打卡方式
    private int computePunchState() {
        int type;
        if (CollectionUtils.isEmpty(punchRecords)) {
            if (adapter.getItemCount() <= 0) {
                type = 2;
            } else {
                type = 0;
            }
        } else {
            // Records are taken as ordered oldest to newest, so the last element decides what
            // comes next.
            PunchRecord lastRecord = punchRecords.get(punchRecords.size() - 1);
            type = lastRecord.getDuty();
        }
        return type;
    }


    private void updatePunchButtonText() {
        punchType = computePunchState();
        // Flips the last duty: last 1 (punched in) gives 2 (punch out next). Last 2, 0 or any
        // other value gives 1. With no records, 2 becomes 1, so the first punch of the day is a
        // punch-in.
        punchType = punchType == 1 ? 2 : 1;
        punchIn = punchType == 1;
        punchCardText.setText(punchIn ? getResources().getString(R.string.punch_card) : getResources().getString(R.string.punch_after_work));
        switchPunchCardText.setText(punchIn ? getResources().getString(R.string.switch_punch_after_work) : getResources().getString(R.string.switch_punch_card));
    }

    /**
     * Manual override from the switch text. Unlike updatePunchButtonText it does not look at the
     * records, so the user can choose either duty.
     */
    private void setPunchType(boolean on) {
        punchCardText.setText(on ? getResources().getString(R.string.punch_card) : getResources().getString(R.string.punch_after_work));
        switchPunchCardText.setText(on ? getResources().getString(R.string.switch_punch_after_work) : getResources().getString(R.string.switch_punch_card));
        punchType = on ? 1 : 2;
    }

    /**
     * netOut forces the disabled look even while a Wi-Fi is still reported, which is used when
     * connectivity drops entirely.
     */
    private void updatePunchButtonState(boolean netOut) {
        // The punch layout works only when WifiPunchUtils reports a connected Wi-Fi. A
        // configured-network match is not required here; the state text shows that separately.
        if (!WifiPunchUtils.isWifiConnected(currentWifi) || netOut) {
            punchLayout.setBackgroundResource(R.drawable.wifi_punch_enabled_icon);
            punchLayout.setClickable(false);
            return;
        }

        punchLayout.setBackgroundResource(R.drawable.wifi_punch_icon);
        punchLayout.setClickable(true);
    }

    /**
     * Whether a day is "today" is decided by comparing the date label text to today's formatted
     * date, so timeText must always hold a WifiPunchUtils.formatDate string.
     */
    private void updateRecordVisibility() {
        if (viewRecord == 1) {
            switchPunchCardText.setVisibility(View.GONE);
            if (adapter.getItemCount() > 0) {
                recordRecyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);//暂无签到
            } else {
                recordRecyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);//暂无签到
            }
        } else {
            if (adapter.getItemCount() > 0) {
                recordRecyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                //判断签到日期是否是今天
                switchPunchCardText.setVisibility(!timeText.getText().toString().equalsIgnoreCase(WifiPunchUtils.formatDate(System.currentTimeMillis())) ? View.GONE : View.VISIBLE);
            } else {
                // Today with no records still shows the (empty) list and the switch, so a first
                // punch can be made; a past day with no records shows the no-data text.
                if (timeText.getText().toString().equalsIgnoreCase(WifiPunchUtils.formatDate(System.currentTimeMillis()))) {
                    recordRecyclerView.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    switchPunchCardText.setVisibility(View.VISIBLE);
                } else {
                    recordRecyclerView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    switchPunchCardText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shown when WifiPunchUtils.canPunch refuses a punch for this user; its only button closes it.
     */
    private void showRepeatPunchDialog() {
        repeatPunchDialog = new RepeatPunchDialog.Builder(this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        repeatPunchDialog.dismiss();
                    }
                }).setMessage(getResources().getString(R.string.no_repeat_punch)).build();
        repeatPunchDialog.show();
    }

    /**
     * The listener fires for every dialog button, so only the tv_confirm id starts the re-punch;
     * any other button just dismisses.
     */
    private void showConfirmPunchDialog(final PunchRecord record) {
        confirmPunchDialog = new ConfirmPunchDialog.Builder(this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmPunchDialog.dismiss();
                        if (view.getId() == R.id.tv_confirm) {
                            punchWithRecord(record);
                        }
                    }
                }).build();
        confirmPunchDialog.show();
    }


    /**
     * Reads the punchTime field, so it must run after the handlers that set the final time for
     * this punch.
     */
    private void showPunchResultDialog(int duty) {
        punchResultDialog = new PunchResultDialog.Builder(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                punchResultDialog.dismiss();
            }
        }).setPunchTime(WifiPunchUtils.formatPunchTime(punchTime)).setPunchIn(duty == 1).build();
        punchResultDialog.show();
    }

    //  弹出右上角菜单
    private void showMenuPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_punch_menu_popupwindow, null);
        // 110 dp wide, with height following the menu content.
        final PopupWindow popupWindow = new PopupWindow(view, DpUtils.dp2px(this, 110.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView settingTv = view.findViewById(R.id.settingTv);
        TextView shareTv = view.findViewById(R.id.shareTv);
        settingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent settingIntent = new Intent(WiFiPunchMainActivity.this, WiFiSettingActivity.class);
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingIntent);
            }
        });
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WifiPunchUtils.shareRecord(WiFiPunchMainActivity.this, userInfo, timeText.getText().toString());
            }
        });
        // A non-null background plus outside-touchable lets a tap outside the popup close it,
        // while setFocusable(false) leaves the key and back handling with the activity.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // Anchored top-right, 70 dp down, which places it under the title bar icon.
        popupWindow.showAtLocation(rightIcon, Gravity.TOP | Gravity.RIGHT, 0, ScreenUtils.dp2px(this, 70));
    }

    // 打卡请求结果处理
    private void parsePunchResponse(Result result) {
        // Runs from loadCompleteListener, turning the raw punch response into a one-record list
        // for handlePunchResult. It relies on currentRecord and punchTime set by doPunch before
        // the request.
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            List<PunchRecord> records = new ArrayList<>();
            if (jsonObject.getBoolean("success")) {
                int id = 0;
                if (jsonObject.has("data")) {
                    // "data" and its "punch" member are read as strings and re-parsed, so the
                    // server is expected to send them as nested JSON text or objects that
                    // getString can render.
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    JSONObject responseObj = new JSONObject(dataObject.getString("punch"));
                    id = responseObj.getInt("id");
                    // When "data" is absent, id stays 0 and punchTime keeps the value doPunch set.
                    punchTime = responseObj.getLong("clockinDate");
                }
                // Guards a zero or negative server time: a clockinDate of 0 is replaced by the
                // device's current time.
                if (punchTime <= 0) {
                    punchTime = System.currentTimeMillis();
                }
                // Stores the final punch time under this user's puid through WifiPunchUtils.
                WifiPunchUtils.savePunchTime(WiFiPunchMainActivity.this, userInfo.getPuid(), punchTime);
                currentRecord.setClockinDate(punchTime);
                currentRecord.setId(id);
                records.add(currentRecord);
                // Status and data are overwritten in place, and the UI handler reads them from the
                // same Result object.
                result.setStatus(1);
                result.setData(records);
            } else {
                result.setStatus(0);
                result.setData(records);
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // A JSON error leaves data as it was; handlePunchResult reads data only on status 1.
            result.setStatus(0);
        }
    }

    // 更新重新打卡的那条数据
    private void updateLastRecordTime() {
        // currentRecord is the very object passed to punchWithRecord from punchRecords, so indexOf
        // (through PunchRecord's equals) finds the edited entry; a -1 result is ignored.
        int index = punchRecords.indexOf(currentRecord);
        if (index >= 0) {
            PunchRecord lastRecord = punchRecords.get(index);
            lastRecord.setClockinDate(punchTime);
            punchRecords.set(index, lastRecord);
        }
    }

    // 已配置WiFi
    private void handleWifiListResult(Result result) {
        try {
            // Runs from loadCompleteListener. It only computes punchWifiState and wifiId; the view
            // refresh happens in handleLoadResult for the same loader id.
            JSONObject jsonObject = new JSONObject(result.getRawData());
            if (jsonObject.getBoolean("success")) {
                // Cached before the inner parse, so a later failure in "wifiList" still leaves the
                // raw string for refreshWifiState to retry.
                wifiListJson = jsonObject.getString("data");
                JSONObject dataObject = new JSONObject(wifiListJson);
                JSONArray wifiList = new JSONArray(dataObject.getString("wifiList"));
                matchWifiList(wifiList);
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    // WiFi状态刷新
    private void refreshWifiState() {
        try {
            // With a cached list, a network change is answered locally; without one, the list is
            // fetched again and the view update waits for that response.
            if (!StringUtils.isEmpty(wifiListJson)) {
                JSONObject jsonObject = new JSONObject(wifiListJson);
                JSONArray wifiList = new JSONArray(jsonObject.getString("wifiList"));
                matchWifiList(wifiList);
                updateWifiStateView(punchWifiState, WifiPunchUtils.isToday(System.currentTimeMillis()));
            } else {
                loadWifiRecords();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    // 记录为空时延迟重新加载一次
    private void scheduleDelayedLoad() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms, reloads today's records once if the list is still empty, for
                // example when the first load ran before the network was up.
                if (CollectionUtils.isEmpty(punchRecords) && !retried) {
                    retried = true;
                    loadClockinRecords("");
                }
            }
        }, 500);
    }

    /**
     * Sets punchWifiState to PunchWifi on the first entry whose formatted MAC equals the current
     * Wi-Fi's MAC (case-insensitive), NotEffectiveWifi if connected without a match, and NoWifi if
     * not connected.
     */
    private void matchWifiList(JSONArray wifiList) throws JSONException {
        if (wifiList.length() > 0) {
            for (int i = 0; i < wifiList.length(); i++) {
                JSONObject jsonObject = wifiList.getJSONObject(i);
                if (WifiPunchUtils.isWifiConnected(currentWifi)) {
                    String wifiMac = WifiPunchUtils.formatMac(jsonObject.getString("mac"));
                    // Example: connected MAC "aa:bb:..." matches a listed "AA:BB:..." once
                    // formatMac has normalised the server value; the loop stops there and keeps
                    // that entry's id.
                    if (currentWifi.getMac().equalsIgnoreCase(wifiMac)) {
                        punchWifiState = PunchWifiState.PunchWifi.ordinal();
                        wifiId = jsonObject.getInt("id");
                        break;
                    }
                    // Written on every non-matching entry, so it only stays as the final state if
                    // no later entry matches.
                    punchWifiState = PunchWifiState.NotEffectiveWifi.ordinal();
                } else {
                    punchWifiState = PunchWifiState.NoWifi.ordinal();
                }
            }
        } else {
            if (WifiPunchUtils.isWifiConnected(currentWifi)) {
                punchWifiState = PunchWifiState.NotEffectiveWifi.ordinal();
            } else {
                punchWifiState = PunchWifiState.NoWifi.ordinal();
            }
        }
    }

    private void setPunchLayoutVisible(boolean visible) {
        // Also records whether today is shown, which refreshPunchView uses to decide on
        // auto-scrolling.
        showingToday = visible;
        if (visible) {
            punchLayout.setVisibility(View.VISIBLE);
            wifiInLayout.setVisibility(View.VISIBLE);
        } else {
            punchLayout.setVisibility(View.GONE);
            wifiInLayout.setVisibility(View.GONE);
        }
    }

    // 更新WiFi状态
    private void updateWifiStateView(int wifiPunchState, boolean isToday) {
        // Card mode never shows Wi-Fi state, so broadcasts or loads that reach this method do
        // nothing there.
        if (viewRecord == 1) {
            return;
        }
        if (isToday) {
            punchLayout.setVisibility(View.VISIBLE);
            wifiInLayout.setVisibility(View.VISIBLE);
            if (wifiPunchState == PunchWifiState.PunchWifi.ordinal()) {
                wifiStateIcon.setImageResource(R.drawable.punch_in_wifi);
                // Needs currentWifi to be non-null, which holds when the state came from a MAC
                // match in matchWifiList.
                wifiStateText.setText(String.format(getResources().getString(R.string.has_entered_the_wifi_attendance_range_attendance_range), currentWifi.getName()));
            } else if (wifiPunchState == PunchWifiState.NotEffectiveWifi.ordinal()) {
                wifiStateIcon.setImageResource(R.drawable.punch_out_wifi);
                wifiStateText.setText(getResources().getString(R.string.non_effective_attendance_wifi));//非WiFi考勤区域
            } else if (wifiPunchState == PunchWifiState.NoWifi.ordinal()) {
                wifiStateIcon.setImageResource(R.drawable.icons_4g);
                wifiStateText.setText(getResources().getString(R.string.not_wifi_network));//非WiFi网络
            }
        } else {
            punchLayout.setVisibility(View.GONE);
            wifiInLayout.setVisibility(View.GONE);
        }
    }

    private void parseClockinList(Result result) {
        // Runs from loadCompleteListener. It builds one PunchRecord per "clockinList" element and
        // stores the list with status 1, or an empty list with status 0 when "success" is false.
        try {
            List<PunchRecord> clockinList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result.getRawData());
            if (jsonObject.getBoolean("success")) {
                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                JSONArray list = new JSONArray(dataObject.getString("clockinList"));
                if (list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject listObject = list.getJSONObject(i);
                        PunchRecord record = new PunchRecord();
                        // All fields but "duty" are required; one missing key throws
                        // JSONException, which drops the whole list and sets status 0.
                        record.setClockinAddress(listObject.getString("clockinAddress"));
                        record.setClockinDate(listObject.getLong("clockinDate"));
                        record.setClockinLngLat(listObject.getString("clockinLngLat"));
                        record.setDeptId(listObject.getString("deptId"));
                        record.setId(listObject.getInt("id"));
                        record.setInsertTime(listObject.getLong("inserttime"));
                        record.setUpdateTime(listObject.getLong("updatetime"));
                        record.setWifiId(listObject.getInt("wifiId"));
                        record.setWifiMac(listObject.getString("wifiMac"));
                        record.setWifiName(listObject.getString("wifiName"));
                        record.setRate(listObject.getInt("rate"));
                        // A record without "duty" keeps PunchRecord's default duty, which then
                        // feeds computePunchState.
                        if (listObject.has("duty")) {
                            record.setDuty(listObject.getInt("duty"));
                        }
                        clockinList.add(record);
                    }
                }
                result.setData(clockinList);
                result.setStatus(1);
            } else {
                result.setData(clockinList);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            result.setStatus(0);
        }
    }

    private void bindViews() {
        switchPunchCardText = findViewById(R.id.switchPunchCardTv);
        punchCardText = findViewById(R.id.punchCardTv);
        noDataText = findViewById(R.id.noDataTv);
        loadingView = findViewById(R.id.loading_view);
        // userInfo is read here rather than in initData because initData dereferences it in normal
        // mode.
        userInfo = LoginManager.getInstance(getApplicationContext()).getCurrentUser();
        // The handler both paints the clock and runs the delayed Wi-Fi and reload runnables, so it
        // must exist before startClock and the receiver.
        handler = new PunchHandler(this);
        rightIcon = findViewById(R.id.ivRight);
        userHeaderIcon = findViewById(R.id.userHeaderIcon);
        timeText = findViewById(R.id.timeTv);
        wifiStateText = findViewById(R.id.wifiStateTv);
        wifiStateIcon = findViewById(R.id.wifiStateIcon);
        userNameText = findViewById(R.id.userNameTv);
        recordRecyclerView = findViewById(R.id.punchRecordRecyclerView);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(this));//签到列表
        punchLayout = findViewById(R.id.punchLayout);//签到
        wifiInLayout = findViewById(R.id.wifiInLayout);
        timerText = findViewById(R.id.timerTv);
        leftButton = findViewById(R.id.btnLeft);//返回
        titleText = findViewById(R.id.tvTitle);
    }

    private void startClock() {
        // Daemon timer firing at once and then every 1000 ms; clockTask runs on the timer thread
        // and hands each formatted time to the handler for the UI thread.
        clockTimer = new Timer(true);
        clockTimer.schedule(clockTask, 0, 1000);
    }

    private void bindListeners() {
        adapter.setOnPunchClickListener(new PunchRecordAdapter.OnPunchClickListener() {
            @Override
            public void onPunchClick(int positionInArray) {
                // Tapping an existing record offers to re-punch it, but only on Wi-Fi and only
                // when canPunch allows this user to punch again.
                if (WifiPunchUtils.isWifiConnected(currentWifi)) {
                    // 如果不是连续打卡
                    if (WifiPunchUtils.canPunch(WiFiPunchMainActivity.this, userInfo.getPuid())) {
                        // 点击签到条目，提示
                        showConfirmPunchDialog(punchRecords.get(positionInArray));
                    } else {
                        showRepeatPunchDialog();
                    }
                } else {
                    ToastUtils.showToastRes(WiFiPunchMainActivity.this, R.string.not_wifi_network);
                }
            }

            @Override
            public void onPunchLongClick(int positionInArray) {
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date label is only a picker in normal mode; card mode shows a fixed card
                // date.
                if (viewRecord != 1) {
                    showDatePicker();
                }
            }
        });
        switchPunchCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the next duty by hand; the next records refresh recomputes it from the
                // last record again.
                punchIn = !punchIn;
                setPunchType(punchIn);
            }
        });
        punchLayout.setOnClickListener(//按下签到
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps without a connected Wi-Fi are ignored silently here, while the
                        // record-list tap shows a toast.
                        if (WifiPunchUtils.isWifiConnected(currentWifi)) {
                            // 如果不是连续打卡，点击签到条目，提示
                            if (WifiPunchUtils.canPunch(WiFiPunchMainActivity.this, userInfo.getPuid())) {
                                // Disabled before the request so repeated taps cannot send a
                                // second punch; handlePunchResult or the error path in doPunch
                                // turns it back on.
                                punchLayout.setClickable(false);
                                doPunch();
                            } else {
                                showRepeatPunchDialog();
                            }
                        }
                    }
                });
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPopup();
            }
        });
    }

    private void showDatePicker() {
        // year and month start at today, so the scroll listeners have a baseline before the user
        // moves any wheel.
        final Calendar now = Calendar.getInstance();
        updateYearMonth(now);
        Calendar startCalendar = Calendar.getInstance();
        // Fixed outer bounds of the picker range; dates after today are cut off by the scroll
        // listeners and onTimeSelect instead.
        startCalendar.set(2008, 8, 8);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(2068, 8, 8);
        datePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(final Date date, View v) {
                // Confirming a future date does nothing, leaving the label and list on the
                // previous day.
                if (WifiPunchUtils.isFutureDate(date)) {
                    return;
                }
                timeText.setText(WifiPunchUtils.formatDate(date.getTime()));
                // Punch controls appear only when the chosen day is today, and the records for
                // that exact date string are then loaded.
                setPunchLayoutVisible(WifiPunchUtils.isToday(date.getTime()));
                loadClockinRecords(WifiPunchUtils.formatDate(date.getTime()));
            }
        }).setCyclic(true).setRangeDate(startCalendar, endCalendar).setDate(now).setLabelCenter(true).setCyclic(false).setDialog(false).setGravity(Gravity.CENTER).
                setTitleText(getResources().getString(R.string.choose_date)).//选择日期
                        setTitleColor(getResources().getColor(R.color.color_333333)).setType(TimePickerView.Type.YEAR_MONTH_DAY).
                setSubmitColor(getResources().getColor(R.color.elnoren_blue)).setCancelColor(getResources().getColor(R.color.elnoren_blue)).setOnDateScrollListener(new OnDateScrollListener() {
            @Override
            public void onYearChanged(int year) {
                WiFiPunchMainActivity.this.year = year;
                // Scrolling past the current year snaps the wheels back to today.
                if (year > now.get(Calendar.YEAR) && datePicker != null) {
                    datePicker.setDate(now);
                    updateYearMonth(now);
                }
            }

            @Override
            public void onMonthChanged(int month) {
                WiFiPunchMainActivity.this.month = month;
                // The listener's month is compared against a 1-based current month. For example,
                // in the current year, moving to a month after this one resets to today.
                int nowMonth = now.get(Calendar.MONTH) + 1;
                int nowYear = now.get(Calendar.YEAR);
                if (WiFiPunchMainActivity.this.year == nowYear && month > nowMonth && datePicker != null) {
                    datePicker.setDate(now);
                    updateYearMonth(now);
                }
            }


            @Override
            public void onDayChanged(int day) {
                int nowMonth = now.get(Calendar.MONTH) + 1;
                int nowYear = now.get(Calendar.YEAR);
                int nowDay = now.get(Calendar.DAY_OF_MONTH);
                // The month is re-read from the wheel because the day callback may fire without a
                // month callback. A day after today in the current year and month snaps back.
                month = datePicker.getWheelTime().getMonth();
                if (year == nowYear && month == nowMonth && day > nowDay && datePicker != null) {
                    datePicker.setDate(now);
                    updateYearMonth(now);
                }
            }
        }).build();
        datePicker.show();
    }

    /**
     * Stores Calendar's month as it comes, which is zero-based, while the scroll listeners
     * overwrite it with the picker's values.
     */
    private void updateYearMonth(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
    }

    /**
     * Builds a new PunchRecord from the current location, Wi-Fi and punchType, signs the
     * parameters and starts the punch loader; parsePunchResponse and handlePunchResult finish the
     * flow.
     */
    private void doPunch() {
        try {
            loadingView.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            currentRecord = new PunchRecord();
            String address = WifiPunchUtils.getAddress(location);
            String lngLat = WifiPunchUtils.getLngLat(location);
            int punchWifiId = wifiId;
            String wifiName = WifiPunchUtils.getWifiName(currentWifi);
            String wifiMac = WifiPunchUtils.getWifiMac(currentWifi);
            // punchTime is fixed once so the signed time string, the record fields and the dialog
            // all use the same instant.
            punchTime = System.currentTimeMillis();
            String time = WifiPunchUtils.formatDateTime(punchTime);
            String signature = WifiPunchUtils.buildPunchSignParams(address, time, userInfo.getUnitId(), punchType, lngLat, userInfo.getPuid(), punchWifiId, wifiMac, wifiName);
            // The signature is the MD5 of the ordered parameter string with the sign key appended;
            // the field values must match what getPunchUrl sends, or the signature will not fit
            // the request.
            String sign = SignUtils.md5(signature + WifiPunchUtils.getSignKey());
            currentRecord.setWifiName(wifiName);
            currentRecord.setWifiMac(wifiMac);
            currentRecord.setDuty(punchType);
            currentRecord.setClockinAddress(address);
            currentRecord.setInsertTime(punchTime);
            currentRecord.setUpdateTime(punchTime);
            currentRecord.setDeptId(userInfo.getUnitId());
            currentRecord.setUid(userInfo.getPuid());
            currentRecord.setClockinDate(punchTime);
            currentRecord.setDatetime(time);
            currentRecord.setWifiId(punchWifiId);
            currentRecord.setLngLat(lngLat);
            currentRecord.setClockinLngLat(lngLat);
            bundle.putString("apiUrl", ApiUrlBuilder.getPunchUrl(currentRecord, sign));
            // initLoader reuses a loader with the same id, which is why handleLoadResult destroys
            // each loader after it finishes.
            getLoaderManager().initLoader(REQUEST_PUNCH, bundle, new LoaderCallback());
        } catch (Exception e) {
            punchLayout.setClickable(true);
            loadingView.setVisibility(View.GONE);
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Re-punches an existing record: the same object is edited in place and sent to the update
     * endpoint, keeping its id and duty.
     */
    private void punchWithRecord(PunchRecord record) {
        if (record == null) {
            return;
        }
        try {
            // Because currentRecord is the list's own element, the edits below show in the list as
            // soon as the adapter is notified.
            currentRecord = record;
            loadingView.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            String address = WifiPunchUtils.getAddress(location);
            String lngLat = WifiPunchUtils.getLngLat(location);
            int punchWifiId = wifiId;
            String wifiName = WifiPunchUtils.getWifiName(currentWifi);
            String wifiMac = WifiPunchUtils.getWifiMac(currentWifi);
            punchTime = System.currentTimeMillis();
            String time = WifiPunchUtils.formatDateTime(punchTime);
            // The re-punch signature adds the record id, so the server can tell which punch is
            // being replaced.
            String signature = WifiPunchUtils.buildRepunchSignParams(address, time, userInfo.getUnitId(), record.getDuty(), currentRecord.getId(), lngLat, userInfo.getPuid(), punchWifiId, wifiMac, wifiName);
            String sign = SignUtils.md5(signature + WifiPunchUtils.getSignKey());
            currentRecord.setWifiName(wifiName);
            currentRecord.setWifiMac(wifiMac);
            currentRecord.setDuty(record.getDuty());
            currentRecord.setClockinAddress(address);
            currentRecord.setUpdateTime(punchTime);
            currentRecord.setInsertTime(punchTime);
            currentRecord.setDeptId(userInfo.getUnitId());
            currentRecord.setUid(userInfo.getPuid());
            currentRecord.setClockinDate(punchTime);
            currentRecord.setDatetime(time);
            currentRecord.setWifiId(punchWifiId);
            currentRecord.setLngLat(lngLat);
            currentRecord.setClockinLngLat(lngLat);
            bundle.putString("apiUrl", ApiUrlBuilder.getUpdatePunchUrl(currentRecord, sign));
            getLoaderManager().initLoader(REQUEST_PUNCH_UPDATE, bundle, new LoaderCallback());
        } catch (Exception e) {
            // The punch layout is not disabled on this path, so only the loading view needs
            // resetting.
            loadingView.setVisibility(View.GONE);
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


    // 加载我的卡包中的考勤
    private void loadWifiCardRecords(AttWifiCard wifiCard) {
        // Card mode signs with the card's own md5key, wrapped in brackets, rather than the
        // app-wide sign key.
        loadingView.setVisibility(View.VISIBLE);

        String clockinDate = wifiCard.getClockinDate();
        String dateTime = WifiPunchUtils.formatDateTime(System.currentTimeMillis());
        String deptId = wifiCard.getDeptId();
        String uid = wifiCard.getUid();
        // Parameters appear in alphabetical key order, each as "[key=value]"; the clockin-list
        // signature in loadClockinRecords is built the same way.
        String paramsString = "[clockinDate=" + clockinDate + "]" + "[datetime=" + dateTime + "]" + "[deptId=" + deptId + "]" + "[sign=officeApp]" + "[uid=" + uid + "]";
        String md5Key = wifiCard.getMd5key();
        String token = paramsString + "[" + md5Key + "]";
        String sign = SignUtils.md5(token);
        String url = ApiUrlBuilder.getClockinListUrl(deptId, uid, clockinDate, dateTime, sign);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(REQUEST_CLOCKIN_LIST, bundle, new LoaderCallback());
    }

    /**
     * Fetches the records for one date string, defaulting to today, and shows them through
     * parseClockinList and handleRecordsResult.
     */
    private void loadClockinRecords(String select) {
        loadingView.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(select)) {
            select = WifiPunchUtils.formatDate(System.currentTimeMillis());
        }
        String dateTime = WifiPunchUtils.formatDateTime(System.currentTimeMillis());
        String deptId = userInfo.getUnitId();
        String uid = userInfo.getPuid();
        String paramsString = "[clockinDate=" + select + "]" + "[datetime=" + dateTime + "]" + "[deptId=" + deptId + "]" + "[sign=officeApp]" + "[uid=" + uid + "]";
        // Unlike the card path, the app-wide key is appended without brackets.
        String token = paramsString + WifiPunchUtils.getSignKey();
        String sign = SignUtils.md5(token);
        String url = ApiUrlBuilder.getClockinListUrl(deptId, uid, select, dateTime, sign);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        // restartLoader is used here so a new date replaces any clockin-list load still running,
        // instead of reusing it.
        getLoaderManager().restartLoader(REQUEST_CLOCKIN_LIST, bundle, new LoaderCallback());
    }

    /**
     * Fetches the configured attendance Wi-Fi list. Its parser sets punchWifiState, and the UI
     * step then only refreshes the state view.
     */
    private void loadWifiRecords() {
        loadingView.setVisibility(View.VISIBLE);
        String dateTime = WifiPunchUtils.formatDateTime(System.currentTimeMillis());
        String deptId = userInfo.getUnitId();
        String uid = userInfo.getPuid();
        // No clockinDate here; the remaining keys stay in alphabetical order for the signature.
        String paramsString = "[datetime=" + dateTime + "]" + "[deptId=" + deptId + "]" + "[sign=officeApp]" + "[uid=" + uid + "]";
        String token = paramsString + WifiPunchUtils.getSignKey();
        String sign = SignUtils.md5(token);
        String url = ApiUrlBuilder.getWifiListUrl(deptId, uid, dateTime, sign);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(REQUEST_WIFI_LIST, bundle, new LoaderCallback());
    }

    /**
     * Registered only in normal mode; onDestroy unregisters it when it is non-null, which covers
     * card mode.
     */
    private void registerWifiReceiver() {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(DELETE_WIFI_ACTION);
        intentFilter.addAction(WIFI_STATE_CHANGE_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
    }

    private void initWifiState() {
        currentWifi = WifiPunchUtils.getCurrentWifi(this);
        boolean onNet = WifiPunchUtils.isNetworkConnected(this);
        // Only the fully offline case is decided at once; otherwise the state waits for the Wi-Fi
        // list response to run matchWifiList.
        if (!WifiPunchUtils.isWifiConnected(currentWifi) && !onNet) {
            punchWifiState = PunchWifiState.NoWifi.ordinal();
            updatePunchButtonState(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the screen is in the foreground.
        LocationHelper.getInstance(getApplicationContext()).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocationHelper.getInstance(getApplicationContext()).stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null in card mode, where no receiver was registered.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        stopClock();
    }

    /**
     * Cancels both the timer and its task and nulls them, so a second call does nothing.
     */
    private void stopClock() {
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
        if (clockTask != null) {
            clockTask.cancel();
            clockTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // A transition of 0 and 0 closes the screen without an exit animation.
        overridePendingTransition(0, 0);
    }

    private void onWifiNetworkChanged() {
        // Waits 100 ms before reading the Wi-Fi again so the system reports the new network; then
        // the button and the state view are refreshed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentWifi = WifiPunchUtils.getCurrentWifi(WiFiPunchMainActivity.this);
                updatePunchButtonState(false);
                refreshWifiState();
            }
        }, 100);
        // Also queues the one-time reload of today's records, in case the first load failed while
        // offline.
        scheduleDelayedLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-registers the location callback on return from the location request, whether or not
        // it was granted.
        if (requestCode == REQUEST_LOCATION) {
            registerLocationListener();
        }
    }

    /**
     * Turns system Wi-Fi and connectivity broadcasts, plus the two custom actions, into updates of
     * currentWifi, punchWifiState and the views.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {//wifi连接上与否
                // Only the disabled state is handled; enabling is covered later by the
                // network-state and connectivity broadcasts.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        //wifi关闭
                        currentWifi = WifiPunchUtils.getCurrentWifi(WiFiPunchMainActivity.this);
                        // The button update is delayed 35 ms while refreshWifiState runs at once
                        // with the currentWifi just read.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updatePunchButtonState(false);
                            }
                        }, 35);
                        refreshWifiState();
                        break;
                    default:
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
                    .getAction())) {
                // Only a CONNECTED state triggers a re-check; connecting and disconnecting states
                // are left to the connectivity broadcast.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);//是否用WiFi上网
                NetworkInfo.State curState = networkInfo.getState();
                if (NetworkInfo.State.CONNECTED == curState) {
                    onWifiNetworkChanged();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();//判断网络
                // No active network marks the state NoWifi and disables the button via netOut. The
                // state view is drawn as if today, regardless of the selected date.
                if (activeInfo == null || activeInfo.getState() != NetworkInfo.State.CONNECTED) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            punchWifiState = PunchWifiState.NoWifi.ordinal();
                            updatePunchButtonState(true);
                            updateWifiStateView(punchWifiState, true);
                        }
                    }, 35);
                } else {
                    onWifiNetworkChanged();
                }
            } else if (DELETE_WIFI_ACTION.equalsIgnoreCase(intent.getAction())) {
                loadWifiRecords();
            } else if (WIFI_STATE_CHANGE_ACTION.equalsIgnoreCase(intent.getAction())) {
                onWifiNetworkChanged();
            }
        }
    }

    /**
     * The ordinals are stored in punchWifiState, so reordering these constants changes the meaning
     * of stored values.
     */
    public enum PunchWifiState {PunchWifi, NotEffectiveWifi, NoWifi}


    // 定时回调
    private TimerTask clockTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer thread; only the string is built here, and the TextView is set on
            // the handler's thread.
            String timeString = WifiPunchUtils.formatClockTime(System.currentTimeMillis());
            Message message = handler.obtainMessage();
            message.obj = timeString;
            message.sendToTarget();
        }
    };

    /**
     * Static with a weak reference so queued messages and runnables do not keep a destroyed
     * activity alive.
     */
    private static class PunchHandler extends Handler {
        private WeakReference<WiFiPunchMainActivity> activityRef;

        PunchHandler(WiFiPunchMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WiFiPunchMainActivity activity = activityRef.get();
            // Messages that arrive after finish are dropped, so the clock never touches views of a
            // closing screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.timerText.setText((String) msg.obj);
        }
    }

    /**
     * One callback class serves every loader id; the id on the loader tells handleLoadResult which
     * handler to call.
     */
    private class LoaderCallback implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public Loader onCreateLoader(int id, Bundle bundle) {
            // The bundle carries the signed "apiUrl" built by the load and punch methods.
            DataLoader dataLoader = new DataLoader(WiFiPunchMainActivity.this, bundle);
            dataLoader.setOnCompleteListener(loadCompleteListener);
            return dataLoader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Destroyed on completion so the next initLoader with the same id starts a new request
            // instead of returning this finished result.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            // The loading view is hidden for every id, even though a second load may still be
            // running.
            switch (loader.getId()) {
                case REQUEST_PUNCH:
                    handlePunchResult(result);
                    break;
                case REQUEST_CLOCKIN_LIST:
                    handleRecordsResult(result);
                    break;
                case REQUEST_WIFI_LIST:
                    updateWifiStateView(punchWifiState, WifiPunchUtils.isToday(System.currentTimeMillis()));
                    break;
                case REQUEST_PUNCH_UPDATE:
                    // Time update runs first so the record and punchTime hold the success time
                    // before handlePunchUpdateResult shows the dialog.
                    handleTimeUpdateResult(result);
                    handlePunchUpdateResult(result);
                    break;
                default:
                    break;
            }
        }
    }

    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(int id, Result result) {
            // Parses the raw response before the UI handler sees it; the update loader id has no
            // case, so its Result reaches the UI unparsed.
            switch (id) {
                case REQUEST_PUNCH:
                    parsePunchResponse(result);// 考勤打卡
                    break;
                case REQUEST_CLOCKIN_LIST:
                    parseClockinList(result);
                    break;
                case REQUEST_WIFI_LIST:
                    handleWifiListResult(result);
                    break;
                default:
                    break;
            }
        }
    };

    // 更新打卡时间
    private void handleTimeUpdateResult(Result result) {
        try {
            // On success the re-punch time is reset to the device's current time, saved for this
            // user and copied into the matching record in punchRecords.
            JSONObject jsonObject = new JSONObject(result.getRawData());
            if (jsonObject.getBoolean("success")) {
                punchTime = System.currentTimeMillis();
                WifiPunchUtils.savePunchTime(WiFiPunchMainActivity.this, userInfo.getPuid(), punchTime);
                updateLastRecordTime();
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
