/*
 * Builds an Intent for the activity class named by the screen property, turns the extras JSON into
 * a Bundle, and starts the activity through Robolectric's full setup. The main looper then runs
 * for a fixed three seconds. After that the decor view's tree is walked for visible texts, which
 * print sorted by their top edge on screen, and checkable buttons get an on or off marker
 * appended.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.AppTestBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;

/**
 * The start: runs the backend stand-in with the seed, signs in the seed's first user, opens
 * -Dscreen=<activity class> with -Dextras=<JSON object>, lets its loaders finish and prints the
 * visible texts of the screen, top to bottom. -Dwifi=<ssid>,<bssid> puts the device on that WiFi.
 */
public class Launcher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        if (System.getProperty("wifi") != null) {
            // The wifi property is split at its comma into ssid and bssid, and the connection is
            // made before the screen starts.
            connect(System.getProperty("wifi").split(",")[0], System.getProperty("wifi").split(",")[1]);
        }
        Intent intent = new Intent();
        intent.setClassName(app, System.getProperty("screen"));
        // With no extras property the JSON is an empty object, giving an empty Bundle.
        intent.putExtras(bundle(JsonParser.parseString(System.getProperty("extras", "{}")).getAsJsonObject()));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(System.getProperty("screen"));
        // setup takes the activity through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // A fixed wait rather than a condition: idling every 20 ms for three seconds runs whatever
        // reaches the main thread in that window.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // List.sort is stable, so views with the same top keep their tree order.
        views.sort((a, b) -> Integer.compare(top(a), top(b)));
        System.out.println("===== " + activity.getClass().getSimpleName());
        for (View v : views) {
            String text = ((TextView) v).getText().toString();
            // A checkable button with empty text prints only the marker, because trim removes the
            // leading space.
            if (v instanceof CompoundButton) {
                text = (text + (((CompoundButton) v).isChecked() ? " [开]" : " [关]")).trim();
            }
            System.out.println(text);
        }
    }

    /**
     * The top edge in screen coordinates, used as the sort key.
     */
    private static int top(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return xy[1];
    }

    private static void collect(View v, List<View> out) {
        // A hidden view prunes its whole subtree, including a swipe menu lying past the window's
        // right edge.
        if (!visible(v)) {
            return;
        }
        // Empty TextViews are skipped, except checkable buttons, whose state still prints.
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof CompoundButton)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Strings, numbers and booleans as they are; {"class":..} a Parcelable; other objects a Bundle. */
    static Bundle bundle(JsonObject json) throws ClassNotFoundException {
        Bundle b = new Bundle();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (v.isJsonArray()) {
                ArrayList<Parcelable> list = new ArrayList<>();
                for (JsonElement item : v.getAsJsonArray()) {
                    // Each array element must be an object naming its class, and the whole array
                    // becomes a Parcelable ArrayList.
                    list.add(parcelable(item.getAsJsonObject()));
                }
                b.putParcelableArrayList(k, list);
            } else if (v.isJsonObject()) {
                if (v.getAsJsonObject().has("class")) {
                    b.putParcelable(k, parcelable(v.getAsJsonObject()));
                } else {
                    b.putBundle(k, bundle(v.getAsJsonObject()));
                }
            } else if (v.getAsJsonPrimitive().isBoolean()) {
                b.putBoolean(k, v.getAsBoolean());
            } else if (v.getAsJsonPrimitive().isNumber()) {
                String n = v.getAsString();
                // A decimal point or an exponent makes a double. Other numbers become an int when
                // the int value equals the long, and a long otherwise: 42 gives an int, 5000000000
                // a long, and 1e3 the double 1000.0.
                if (n.contains(".") || n.contains("e") || n.contains("E")) {
                    b.putDouble(k, v.getAsDouble());
                } else if (v.getAsLong() == v.getAsInt()) {
                    b.putInt(k, v.getAsInt());
                } else {
                    b.putLong(k, v.getAsLong());
                }
            } else {
                b.putString(k, v.getAsString());
            }
        }
        return b;
    }

    private static Parcelable parcelable(JsonObject json) throws ClassNotFoundException {
        // The class property picks the type, and ApiServer.GSON maps the object onto it.
        return (Parcelable) ApiServer.GSON.fromJson(json, Class.forName(json.get("class").getAsString()));
    }
}
