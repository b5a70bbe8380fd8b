/*
 * Button handler that closes the ErrorDialog it was built with, whatever dialog and button fired
 * the click.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.DialogInterface;

import com.ixdevik.kernel.utils.ErrorDialog;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public final ErrorDialog dialog;

    public DismissDialogClickListener(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}
