/*
 * A PunchDialog with the repunch title and confirm message, and with its cancel button shown. The
 * constructor is private, so the dialog is made only through Builder, which passes on the context
 * and listener it was given.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.R;

/** Asks before a punch is made again; its confirm view is tv_confirm. */
public class ConfirmPunchDialog extends PunchDialog {
    private ConfirmPunchDialog(Context context, View.OnClickListener listener) {
        // true makes tv_cancel visible. Both buttons report to the same listener, which must tell
        // them apart by view id.
        super(context, listener, context.getString(R.string.wifi_repunch), context.getString(R.string.wifi_repunch_confirm), true);
    }

    public static class Builder extends BaseBuilder {
        public Builder(Context context, View.OnClickListener listener) {
            super(context, listener);
        }

        public ConfirmPunchDialog build() {
            return new ConfirmPunchDialog(context, listener);
        }
    }
}
