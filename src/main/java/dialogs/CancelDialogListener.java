package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;

import eventlog.EventLogger;

/**
 * Closes an error or "cancel?" dialog. kind 4: the document scan screen closes; kind 7: SSN
 * enrolment is cancelled and its screen closes; others only close the dialog. kind 4: the scanned document has no expiry date and the scan screen closes.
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
