/*
 * Builds the dialog that turns down a punch made too soon after the previous one. The title is
 * always the general punch string, and the builder only carries the message text, which stays null
 * if setMessage is never called.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.R;

/** Refuses a punch that follows the last one too soon. */
public class RepeatPunchDialog extends PunchDialog {
    private RepeatPunchDialog(Context context, View.OnClickListener listener, String message) {
        super(context, listener, context.getString(R.string.wifi_punch), message, false);
    }

    public static class Builder extends BaseBuilder {
        private String message;

        public Builder(Context context, View.OnClickListener listener) {
            super(context, listener);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public RepeatPunchDialog build() {
            return new RepeatPunchDialog(context, listener, message);
        }
    }
}
