/*
 * Follows the same dismiss pattern as ScanDismissDispatcher with two routes. caseIndex 0 closes
 * the document scan screen after its expired dialog, and any other value moves the SIM selection
 * screen on through exitToNext.
 */
package com.ixdevik.kernel.ui.document.documentScan;

import android.content.DialogInterface;

import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.push.BaseActivity;

public final class ScanDismissRouter implements DialogInterface.OnDismissListener {
    // Selects which screen owns the dismissed dialog
    public final int caseIndex;
    public final BaseActivity target;
    public final ErrorDialog dialog;

    public ScanDismissRouter(BaseActivity target, ErrorDialog dialog, int caseType) {
        this.caseIndex = caseType;
        this.target = target;
        this.dialog = dialog;
    }


    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.caseIndex) {
            case 0: {
                DocumentScanActivity activity = (DocumentScanActivity) target;
                this.dialog.dismiss();
                activity.finish();
                activity.animateBack();
                return;
            }
            default: {
                // The cast throws ClassCastException if target is not a SimSelectionActivity.
                SimSelectionActivity activity = (SimSelectionActivity) target;
                this.dialog.dismiss();
                activity.exitToNext();
            }
        }
    }
}
