/*
 * Button click handler for an SmsComposerDialog: a tap reports the dialog to the supplied dismiss
 * listener and then dismisses the dialog.
 */
package com.ixdevik.kernel.ui.simbindingworkflow;

import android.content.DialogInterface;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final SmsComposerDialog dialog;
    public final DialogInterface.OnDismissListener dismissListener;

    public DialogDismissClickListener(SmsComposerDialog dialog, DialogInterface.OnDismissListener dismissListener) {
        this.dialog = dialog;
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View view) {
        // The listener is invoked directly here, ahead of the dialog's own dismiss().
        dismissListener.onDismiss(dialog);
        dialog.dismiss();
    }
}
