package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;
import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;

import eventlog.EventLogger;

/**
 * Closes an error or "cancel?" dialog. kind 4: the scanned document has no expiry date and the
 * document scan screen closes; kind 6: the restore with a LiveID selfie failed and its screen
 * closes; kind 8: a credential could not be deleted and only the dialog closes; kind 7: SSN
 * enrolment is cancelled and its screen closes.
 */
public final class CancelDialogListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;
    public final Dialog dialog;

    public CancelDialogListener(Object target, Dialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 4: {
                // The scanned document has no usable expiry date: the scan screen closes.
                DocumentScanActivity activity = (DocumentScanActivity) target;
                dialog.dismiss();
                activity.finish();
                activity.animateBack();
                break;
            }
            case 6: {
                // Tenant registration failed during the restore with a LiveID selfie: the screen
                // closes.
                RestoreWalletWithLiveIDInfo activity = (RestoreWalletWithLiveIDInfo) target;
                dialog.dismiss();
                activity.finish();
                activity.animateBack();
                break;
            }
            case 8: {
                // A credential could not be deleted: the dialog closes and the credential stays.
                dialog.dismiss();
                break;
            }
            default: {
                SSNEnrollmentActivity activity = (SSNEnrollmentActivity) target;
                dialog.dismiss();
                EventLogger.getInstance(activity).logEvent("SSN Enrolment", "Cancel Request");
                activity.finish();
                activity.animateBack();
                break;
            }
        }
    }
}
