package com.elnoren.fanya.aphone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

/** A class's name, invite code and QR link, with an action to rename the class. */
public class QrCodeDialog extends Dialog {
    private Clazz clazz;
    private String inviteCode;
    private String qrUrl;
    private OnRenameListener onRenameListener;

    public QrCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr_code);
        findViewById(R.id.btnRename).setOnClickListener(v -> {
            dismiss();
            if (onRenameListener != null) {
                onRenameListener.onRename(clazz.name);
            }
        });
        bind();
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
        bind();
    }

    public void setCodes(String inviteCode, String qrUrl) {
        this.inviteCode = inviteCode;
        this.qrUrl = qrUrl;
        bind();
    }

    public void setOnRenameListener(OnRenameListener onRenameListener) {
        this.onRenameListener = onRenameListener;
    }

    private void bind() {
        TextView name = findViewById(R.id.tvClassName);
        if (name != null) {
            name.setText(clazz == null ? "" : clazz.name);
            ((TextView) findViewById(R.id.tvInviteCode)).setText(getContext().getString(R.string.qr_invite_code, inviteCode));
            ((TextView) findViewById(R.id.tvQrUrl)).setText(qrUrl);
        }
    }

    public interface OnRenameListener {
        void onRename(String name);
    }
}
