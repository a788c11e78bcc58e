/*
 * Lays out one dialog from dialog_wifi_punch with no window title, fills in its title and message,
 * and wires the cancel and confirm views to the caller's listener. Subclasses pass fixed strings,
 * and their Builders extend BaseBuilder.
 */
package com.elnoren.mobile.wifi;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** The punch dialogs' one form: a title, a message, and buttons that report to one listener. */
class PunchDialog extends Dialog {
    PunchDialog(Context context, View.OnClickListener listener, String title, String message, boolean withCancel) {
        super(context);
        // requestWindowFeature has to come before setContentView; Android throws if content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wifi_punch);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        View cancel = findViewById(R.id.tv_cancel);
        // With withCancel false the cancel view is GONE and takes no space, yet it still gets the
        // listener.
        cancel.setVisibility(withCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(listener);
        // Neither click dismisses the dialog here; the listener decides what happens.
        findViewById(R.id.tv_confirm).setOnClickListener(listener);
    }

    /** What each dialog's Builder is handed. */
    static class BaseBuilder {
        /**
         * These fields are package-private and final so that a subclass's build method can read
         * them.
         */
        final Context context;
        final View.OnClickListener listener;

        BaseBuilder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }
    }
}
