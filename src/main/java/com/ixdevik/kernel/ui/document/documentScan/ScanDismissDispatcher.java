/*
 * Closes or resets whichever screen showed an error dialog once that dialog is dismissed, choosing
 * the screen by caseIndex: 0 for the document scan, 1 for need-help, 2 for password reset, and any
 * other value for wallet restore. Each case casts target to its own screen type, so a mismatched
 * index throws ClassCastException.
 */
package com.ixdevik.kernel.ui.document.documentScan;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.needHelp.NeedHelpActivity;
import com.ixdevik.kernel.ui.resetpassword.ResetPasswordActivity;
import com.ixdevik.kernel.ui.restore.viaQR.ScanWalletContentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.push.BaseActivity;

public final class ScanDismissDispatcher implements DialogInterface.OnDismissListener {
    // Selects which screen owns the dismissed dialog
    public final int caseIndex;
    public final BaseActivity target;
    public final ErrorDialog dialog;

    public ScanDismissDispatcher(BaseActivity target, ErrorDialog dialog, int caseType) {
        this.caseIndex = caseType;
        this.target = target;
        this.dialog = dialog;
    }


    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.caseIndex) {
            // Used by showScanFailureDialog; closes the scan screen with the back animation.
            case 0: {
                DocumentScanActivity activity = (DocumentScanActivity) target;
                this.dialog.dismiss();
                activity.finish();
                activity.animateBack();
                return;
            }
            case 1: {
                // Finishes without an animation, unlike case 0.
                Activity activity = (NeedHelpActivity) target;
                this.dialog.dismiss();
                activity.finish();
                return;
            }
            case 2: {
                // Stays on the screen: restoreUiState runs before the dialog closes.
                ResetPasswordActivity activity = (ResetPasswordActivity) target;
                activity.restoreUiState();
                this.dialog.dismiss();
                return;
            }
            default: {
                ScanWalletContentActivity activity = (ScanWalletContentActivity) target;
                this.dialog.dismiss();
                // resetState runs before finish, and the relaunch reuses the original intent
                // with its extras.
                activity.resetState();
                activity.finish();
                // Relaunch the same screen
                activity.startActivity(activity.getIntent());
            }
        }
    }
}
