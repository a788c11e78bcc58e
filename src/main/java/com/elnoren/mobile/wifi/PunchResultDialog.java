/*
 * Builds the dialog shown after a successful punch. The nested builder collects the punch time
 * text and whether it was a punch in. build() turns that flag into the in or out success title,
 * using the builder's context, and passes the time text on as the dialog message. A flag that is
 * never set stays false and so gives the punch-out title.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.R;

/** Tells that the punch succeeded, and its time. */
public class PunchResultDialog extends PunchDialog {
    private PunchResultDialog(Context context, View.OnClickListener listener, String title, String message) {
        super(context, listener, title, message, false);
    }

    public static class Builder extends BaseBuilder {
        private String punchTime;
        private boolean punchIn;

        public Builder(Context context, View.OnClickListener listener) {
            super(context, listener);
        }

        public Builder setPunchTime(String punchTime) {
            this.punchTime = punchTime;
            return this;
        }

        public Builder setPunchIn(boolean punchIn) {
            this.punchIn = punchIn;
            return this;
        }

        public PunchResultDialog build() {
            return new PunchResultDialog(context, listener,
                    context.getString(punchIn ? R.string.wifi_punch_in_success : R.string.wifi_punch_out_success), punchTime);
        }
    }
}
