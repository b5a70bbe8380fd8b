package com.ixdevik.kernel.ui.acr;

import android.content.DialogInterface;

import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * kind 0: an error on the ACR screen; once the dialog is closed the screen is left.
 */
public final class ErrorDismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final ACRActivity activity;
    public final ErrorDialog dialog;

    public ErrorDismissListener(ACRActivity activity, ErrorDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dialog.dismiss();
        activity.exitActivity();
        activity.overridePendingTransition(0, 0);
    }
}
