package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.verifiedcredentials.VCDetailActivity;

/**
 * Dismiss of an error dialog; kind 6 is the offline dialog after a failed credential delete: the
 * dialog closes and the credential stays on screen.
 */
public final class DialogActionListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final Dialog dialog;
    public final int kind;

    public DialogActionListener(Object target, Dialog dialog, int kind) {
        this.target = target;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            default: {
                VCDetailActivity activity = (VCDetailActivity) target;
                dialog.dismiss();
                return;
            }
        }
    }
}
