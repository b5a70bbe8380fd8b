/*
 * Button handler for an ErrorDialog shown by SimSelectionActivity: it closes the dialog, then
 * calls the activity's retry or dismissal handler depending on the flag fixed at construction.
 */
package com.ixdevik.kernel.ui.simbindingworkflow;

import android.content.DialogInterface;

import com.ixdevik.kernel.utils.ErrorDialog;

public final class SimSelectionDialogListener implements DialogInterface.OnClickListener {
    public final SimSelectionActivity activity;
    public final ErrorDialog dialog;
    public final boolean showRetry;

    public SimSelectionDialogListener(SimSelectionActivity activity, ErrorDialog dialog, boolean showRetry) {
        this.activity = activity;
        this.dialog = dialog;
        this.showRetry = showRetry;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
        // The dialog is dismissed first in both cases; showRetry false takes the plain dismissal
        // path.
        if (!showRetry) {
            activity.onErrorDismissed();
        } else {
            activity.onErrorRetry();
        }
    }
}
