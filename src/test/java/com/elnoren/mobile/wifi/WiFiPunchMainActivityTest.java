/*
 * Tests the WiFi clock-in screen, WiFiPunchMainActivity, against the test server's "punches",
 * "wifi" and "wifiCards" lists. `connect` simulates the device's network. The screen does its
 * requests through loaders with ids 1 to 4, each destroyed when it delivers. `settle` therefore
 * waits until none remain before any assertion. Assertions read both the views and what the
 * requests wrote into the server lists.
 */
package com.elnoren.mobile.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.pickerview.TimePickerView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import stubserver.ApiServer;

public class WiFiPunchMainActivityTest extends AppTestBase {
    /**
     * Together with "Office-5G", this MAC matches the server's first "wifi" entry; removing that
     * entry makes the same network count as outside the area.
     */
    private static final String MAC = "50:bd:5f:12:34:56";
    /**
     * Status text expected once the connected network matches the attendance WiFi.
     */
    private static final String ENTERED = "已进入WiFi考勤范围：Office-5G";

    private WiFiPunchMainActivity open(Intent intent) {
        WiFiPunchMainActivity a = Robolectric.buildActivity(WiFiPunchMainActivity.class, intent).setup().get();
        settle(a);
        return a;
    }

    private WiFiPunchMainActivity openOnOfficeWifi() {
        connect("Office-5G", MAC);
        return open(new Intent(app, WiFiPunchMainActivity.class));
    }

    /** Lets every loader deliver (each is destroyed on delivery). */
    private static void settle(WiFiPunchMainActivity a) {
        // The 200 ms idle first gives loaders time to start, since a check made before they exist
        // would pass at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idleUntil(() -> {
            for (int id = 1; id <= 4; id++) {
                if (a.getLoaderManager().getLoader(id) != null) {
                    return false;
                }
            }
            return true;
        });
    }

    private static RecyclerView.Adapter<?> records(WiFiPunchMainActivity a) {
        return ((RecyclerView) a.findViewById(R.id.punchRecordRecyclerView)).getAdapter();
    }

    /** The record list's row at that index, after laying the list out. */
    private static View recordRow(WiFiPunchMainActivity a, int index) {
        RecyclerView list = a.findViewById(R.id.punchRecordRecyclerView);
        // The RecyclerView has no children until it is measured and laid out, here at 480 by 800.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(index);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** A punch of the signed-in user, today at 00:01. */
    private JsonObject addPunchToday(int duty) {
        // Clones the first seeded punch, so the owner stays the same, and gives it a fresh id, the
        // duty and a time of today at 00:01, with seconds and milliseconds kept from now.
        JsonObject punch = server.list("punches").get(0).getAsJsonObject().deepCopy();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 1);
        punch.addProperty("id", server.nextId("punches"));
        punch.addProperty("duty", duty);
        punch.addProperty("clockinDate", c.getTimeInMillis());
        server.list("punches").add(punch);
        return punch;
    }

    private JsonObject lastPunch() {
        return server.list("punches").get(server.list("punches").size() - 1).getAsJsonObject();
    }

    @Test
    public void opensWithUserDateClockWifiAndTodaysPunches() {
        // With an on-duty punch (duty 1) today, one record shows and the button offers the
        // off-duty punch; the timer text must start and then change.
        addPunchToday(1);
        WiFiPunchMainActivity a = openOnOfficeWifi();
        assertEquals("王老师", text(a, R.id.userNameTv));
        assertEquals(WifiPunchUtils.formatDate(System.currentTimeMillis()), text(a, R.id.timeTv));
        assertEquals(ENTERED, text(a, R.id.wifiStateTv));
        assertTrue(a.findViewById(R.id.punchLayout).isClickable());
        assertEquals(1, records(a).getItemCount());
        assertEquals("下班打卡", text(a, R.id.punchCardTv));
        idleUntil(() -> !text(a, R.id.timerTv).isEmpty());
        String first = text(a, R.id.timerTv);
        idleUntil(() -> !text(a, R.id.timerTv).equals(first));
    }

    @Test
    public void punchSendsSignedFixThenRefusesRepeat() {
        WiFiPunchMainActivity a = openOnOfficeWifi();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.3);
        // Feeds a GPS fix, and the punch must send it as "longitude,latitude", that is
        // "116.3,39.9", together with the WiFi name and MAC.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.punchLayout).performClick();
        settle(a);
        JsonObject punch = lastPunch();
        assertEquals("116.3,39.9", punch.get("clockinLngLat").getAsString());
        assertEquals("Office-5G", punch.get("wifiName").getAsString());
        assertEquals(MAC, punch.get("wifiMac").getAsString());
        assertEquals(1, punch.get("duty").getAsInt());
        assertEquals("51001", punch.get("uid").getAsString());
        assertEquals(1, records(a).getItemCount());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof PunchResultDialog);
        assertEquals("上班打卡成功", ((TextView) result.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("下班打卡", text(a, R.id.punchCardTv));
        a.findViewById(R.id.punchLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RepeatPunchDialog);
        // The repeat tap only shows RepeatPunchDialog; the server still has its three seeded
        // punches plus the one just made.
        assertEquals(4, server.list("punches").size());
    }

    @Test
    public void switchTextChangesTheTypeSent() {
        WiFiPunchMainActivity a = openOnOfficeWifi();
        // The switch text flips the button to off-duty, so the punch sends duty 2 and the button
        // then offers on-duty.
        a.findViewById(R.id.switchPunchCardTv).performClick();
        assertEquals("下班打卡", text(a, R.id.punchCardTv));
        assertEquals("切换为上班打卡", text(a, R.id.switchPunchCardTv));
        a.findViewById(R.id.punchLayout).performClick();
        settle(a);
        assertEquals(2, lastPunch().get("duty").getAsInt());
        assertEquals("上班打卡", text(a, R.id.punchCardTv));
    }

    @Test
    public void repunchAsksThenUpdatesTheRecordTime() {
        // An off-duty punch today. Tapping its row asks for confirmation, and confirming moves the
        // stored time forward, sets rate to 1 and shows the new time in the row.
        JsonObject punch = addPunchToday(2);
        long before = punch.get("clockinDate").getAsLong();
        WiFiPunchMainActivity a = openOnOfficeWifi();
        recordRow(a, 0).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.tv_confirm);
        settle(a);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PunchResultDialog);
        assertTrue(punch.get("clockinDate").getAsLong() > before);
        assertEquals(1, punch.get("rate").getAsInt());
        assertEquals(WifiPunchUtils.formatPunchTime(System.currentTimeMillis()),
                ((TextView) recordRow(a, 0).findViewById(R.id.tvPunchTime)).getText().toString());
    }

    @Test
    public void pickedPastDateLoadsItsPunchesWithoutControls() {
        WiFiPunchMainActivity a = openOnOfficeWifi();
        String today = text(a, R.id.timeTv);
        a.findViewById(R.id.timeTv).performClick();
        TimePickerView picker = (TimePickerView) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Tomorrow is rejected, so the shown date stays today.
        day.add(Calendar.DAY_OF_MONTH, 1);
        picker.setDate(day);
        click(picker, R.id.btnPickerSubmit);
        assertEquals(today, text(a, R.id.timeTv));
        a.findViewById(R.id.timeTv).performClick();
        picker = (TimePickerView) ShadowDialog.getLatestDialog();
        // A fixed day with two seeded punches: picking it loads them, and hides the punch button,
        // the switch and the repunch link.
        day.set(2026, Calendar.DECEMBER, 17);
        picker.setDate(day);
        click(picker, R.id.btnPickerSubmit);
        settle(a);
        assertEquals("2026-12-17", text(a, R.id.timeTv));
        assertEquals(2, records(a).getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.punchLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.switchPunchCardTv).getVisibility());
        assertEquals(View.GONE, recordRow(a, 1).findViewById(R.id.tvRepunch).getVisibility());
    }

    @Test
    public void refusedOrUnansweredPunchSaysWhyAndFreesTheButton() {
        WiFiPunchMainActivity a = openOnOfficeWifi();
        // Without a matching server WiFi the punch is refused with a toast. Pointing the API
        // property at an unreachable port then gives the network-failure toast. Both times the
        // button must be clickable again and loading hidden.
        server.list("wifi").remove(0);
        a.findViewById(R.id.punchLayout).performClick();
        settle(a);
        assertEquals("不在考勤WiFi范围内", ShadowToast.getTextOfLatestToast());
        System.setProperty("elnoren.api", "http://localhost:1");
        a.findViewById(R.id.punchLayout).performClick();
        settle(a);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.punchLayout).isClickable());
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void menuOpensSettingsAndSharesTheDay() {
        WiFiPunchMainActivity a = openOnOfficeWifi();
        // The top-right menu opens settings, or a chooser wrapping a send intent whose text joins
        // the user name and the shown date.
        a.findViewById(R.id.ivRight).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.settingTv).performClick();
        assertEquals(WiFiSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ivRight).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.shareTv).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("王老师 " + text(a, R.id.timeTv) + " 的WiFi考勤记录", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cardRecordIsSignedWithTheCardKey() {
        JsonObject card = server.list("wifiCards").get(0).getAsJsonObject();
        // Viewing a card with "viewRecord" 1 shows the card owner's title, date and one record and
        // hides the punch button. A card whose md5key is changed gets no records and the no-data
        // text. Without a card the screen finishes.
        WiFiPunchMainActivity a = open(new Intent(app, WiFiPunchMainActivity.class).putExtra("viewRecord", 1)
                .putExtra("wifiCard", ApiServer.GSON.fromJson(card, AttWifiCard.class)));
        assertEquals("李同学的考勤", text(a, R.id.tvTitle));
        assertEquals("2026-12-17", text(a, R.id.timeTv));
        assertEquals("李同学", text(a, R.id.userNameTv));
        assertEquals(1, records(a).getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.punchLayout).getVisibility());
        card = card.deepCopy();
        card.addProperty("md5key", "wrong");
        a = open(new Intent(app, WiFiPunchMainActivity.class).putExtra("viewRecord", 1)
                .putExtra("wifiCard", ApiServer.GSON.fromJson(card, AttWifiCard.class)));
        assertEquals(0, records(a).getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noDataTv).getVisibility());
        assertTrue(open(new Intent(app, WiFiPunchMainActivity.class).putExtra("viewRecord", 1)).isFinishing());
    }

    @Test
    public void receiverFollowsNetworkChangesAndDeletedWifi() {
        // connect(null, null) means no WiFi, so the status reads non-WiFi network and the punch
        // button is not clickable.
        connect(null, null);
        WiFiPunchMainActivity a = open(new Intent(app, WiFiPunchMainActivity.class));
        assertEquals("非WiFi网络", text(a, R.id.wifiStateTv));
        assertFalse(a.findViewById(R.id.punchLayout).isClickable());
        // Joining a network that isn't the office one is picked up with only settle and no
        // explicit broadcast; the status then reads outside the attendance area.
        connect("Home", "11:22:33:44:55:66");
        settle(a);
        assertEquals("非WiFi考勤区域", text(a, R.id.wifiStateTv));
        connect("Office-5G", MAC);
        // Here the change is delivered by the screen's own WiFi-state broadcast; the office
        // network makes the button clickable.
        a.sendBroadcast(new Intent(WiFiPunchMainActivity.WIFI_STATE_CHANGE_ACTION));
        settle(a);
        assertEquals(ENTERED, text(a, R.id.wifiStateTv));
        assertTrue(a.findViewById(R.id.punchLayout).isClickable());
        server.list("wifi").remove(0);
        // After the server entry is removed, the delete broadcast makes the screen re-check and
        // show the outside-area status.
        a.sendBroadcast(new Intent(WiFiPunchMainActivity.DELETE_WIFI_ACTION));
        idleUntil(() -> "非WiFi考勤区域".equals(text(a, R.id.wifiStateTv)));
    }
}
