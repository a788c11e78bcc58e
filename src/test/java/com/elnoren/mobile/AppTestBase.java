package com.elnoren.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.GsonHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.ApiServer;

/** Starts the backend stand-in once, resets it to the seed and signs in the seed's first user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;
    private static String baseUrl;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = new ApiServer("stubs/server/seed.json");
            baseUrl = server.start(0);
        } else {
            server.reset();
        }
        System.setProperty("elnoren.api", baseUrl);
        app = RuntimeEnvironment.getApplication();
        // the test clock starts anew for each test; so does the fast-tap guard
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        signIn(0);
    }

    /** Signs in the seed's user at that index. */
    protected UserInfo signIn(int index) {
        UserInfo user = ApiServer.GSON.fromJson(server.list("users").get(index), UserInfo.class);
        LoginManager.getInstance(app).login(user);
        return user;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The seed record of list with that id, as the app's type. */
    protected static <T> T bean(String list, int id, Class<T> type) {
        return GsonHelper.getGson().fromJson(server.find(list, "id", "" + id), type);
    }

    /**
     * Whether the view is shown and not pushed past its window's right edge, where a closed swipe
     * menu lies. A view at 0 counts as inside, also in a window not laid out yet (width 0).
     */
    public static boolean visible(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return v.isShown() && (xy[0] == 0 || xy[0] < v.getRootView().getWidth());
    }

    /** The text of the screen's TextView with that id. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the positive button of the latest dialog. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the screen that activity started last through job until it finishes, and hands its result back. */
    protected static Intent finishNext(Activity activity, Consumer<Activity> job) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        job.accept(screen);
        idleUntil(screen::isFinishing);
        shadowOf(activity).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the device online through that WiFi, or through mobile data when ssid is null, and says so as the device does. */
    protected void connect(String ssid, String bssid) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ssid == null ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (ssid != null) {
            android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
            shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        }
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
