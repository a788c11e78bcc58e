package com.elnoren.mobile.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.main.NightModeManager;

/**
 * Base of every screen: shows the night overlay while the skin mode is night, following skin
 * changes, and hosts fragments for result.
 */
public class BaseActivity extends FragmentActivity implements NightModeManager.SkinListener {
    private NightModeManager nightModeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nightModeManager = NightModeManager.create().attach(this);
        NightModeManager.addSkinListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        onSkinChanged();
    }

    @Override
    public void onSkinChanged() {
        if (getWindow().getDecorView().isAttachedToWindow()) {
            nightModeManager.setFloatVisible(NightModeManager.getSkinMode());
        }
    }

    @Override
    protected void onDestroy() {
        NightModeManager.removeSkinListener(this);
        nightModeManager.setFloatVisible(NightModeManager.MODE_DAY);
        super.onDestroy();
    }

    /** Opens the fragment class named by the intent's component in a container, for result. */
    public void startFragmentForResult(Intent intent, int requestCode) {
        Intent container = new Intent(this, SwipeBackFragmentContainerActivity.class);
        if (intent.getExtras() != null) {
            container.putExtras(intent.getExtras());
        }
        container.putExtra("fragment", intent.getComponent().getClassName());
        startActivityForResult(container, requestCode);
    }
}
