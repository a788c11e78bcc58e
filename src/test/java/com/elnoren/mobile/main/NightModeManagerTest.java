/*
 * Robolectric tests check that NightModeManager's static skin mode shows or removes a night
 * overlay on screens that are open, that it calls its registered listeners, and that it resolves
 * resource ids. hasOverlay searches the window manager's views for one whose background is a
 * ColorDrawable in night_float_color. Since the mode is set through static calls, each test ends
 * by going back to day mode, so the next test starts from day.
 */
package com.elnoren.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.AppTestBase;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.MessageSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class NightModeManagerTest extends AppTestBase {

    @After
    public void day() {
        NightModeManager.setSkinMode(NightModeManager.MODE_DAY);
    }

    private boolean hasOverlay(Activity activity) {
        // The shadow window manager lists each view added to it, which is where the overlay is
        // looked for.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(WindowManager.class));
        int night = activity.getResources().getColor(R.color.night_float_color);
        for (View v : wm.getViews()) {
            if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == night) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openScreenFollowsSkinMode() {
        Activity activity = Robolectric.setupActivity(MessageSettingActivity.class);
        assertFalse(hasOverlay(activity));
        NightModeManager.setSkinMode(NightModeManager.MODE_NIGHT);
        // The screen is already open when the mode changes, so the overlay is added and taken away
        // on the live screen.
        assertTrue(hasOverlay(activity));
        NightModeManager.setSkinMode(NightModeManager.MODE_DAY);
        assertFalse(hasOverlay(activity));
    }

    @Test
    public void screenOpenedAtNightShowsOverlay() {
        NightModeManager.setSkinMode(NightModeManager.MODE_NIGHT);
        assertTrue(hasOverlay(Robolectric.setupActivity(MessageSettingActivity.class)));
    }

    @Test
    public void listenersHearEachChangeOnce() {
        int[] heard = new int[1];
        // The one-element array lets the lambda change a count that the test reads afterwards.
        NightModeManager.SkinListener listener = () -> heard[0]++;
        NightModeManager.addSkinListener(listener);
        NightModeManager.addSkinListener(listener);
        NightModeManager.setSkinMode(NightModeManager.MODE_NIGHT);
        NightModeManager.setSkinMode(NightModeManager.MODE_NIGHT);
        NightModeManager.setSkinMode(NightModeManager.MODE_DAY);
        NightModeManager.removeSkinListener(listener);
        NightModeManager.setSkinMode(NightModeManager.MODE_NIGHT);
        // Trace: the double add counts once; night gives 1, the second night gives nothing, day
        // gives 2, and after removal the last night is not heard.
        assertEquals(2, heard[0]);
    }

    @Test
    public void resolveFallsBackToGivenId() {
        // For color_333333 the same id comes back in day and in night mode alike.
        assertEquals(R.color.color_333333, NightModeManager.resolveSkinResId(app, R.color.color_333333));
        NightModeManager.setSkinMode(NightModeManager.MODE_NIGHT);
        assertEquals(R.color.color_333333, NightModeManager.resolveSkinResId(app, R.color.color_333333));
    }
}
