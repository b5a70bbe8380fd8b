/*
 * Handles the "no" answer to the about-to-expire prompt: it dismisses the dialog and closes the
 * scan screen with the back animation, discarding the scan.
 */
package com.ixdevik.kernel.ui.document.documentScan;

import android.content.DialogInterface;

import com.ixdevik.kernel.utils.ErrorDialog;

public final class ScanExitClickListener implements DialogInterface.OnClickListener {
    public final DocumentScanActivity activity;
    public final ErrorDialog dialog;

    public ScanExitClickListener(DocumentScanActivity activity, ErrorDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
        activity.finish();
        activity.animateBack();
    }
}
