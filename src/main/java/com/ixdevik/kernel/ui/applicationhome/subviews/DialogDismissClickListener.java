/*
 * Closes a data-transfer error dialog when any of its buttons is clicked. The button index is
 * ignored, so every button just dismisses it.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.content.DialogInterface;

import app.ui.listeners.DataTransferErrorDialog;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    public final DataTransferErrorDialog dialog;
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Dialog currentDialog = this.dialog;
        boolean fetchingTenantInfo = UserHomeFragment.fetchingTenantInfo;
        currentDialog.dismiss();
    }

    public DialogDismissClickListener(DataTransferErrorDialog dialog) {
        this.dialog = dialog;
    }
}
