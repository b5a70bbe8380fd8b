/*
 * Reports a LiveID enrolment failure when the offline dialog is dismissed. The error response,
 * dialog and activity are fixed at construction. Dismissing logs the failure, then closes the
 * dialog and then the scanning screen.
 */
package liveidenroll;

import android.content.DialogInterface;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.ui.liveid.LiveIDScanningActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import eventlog.EventLogger;

/**
 * Dismiss of the offline dialog of LiveID enrolment: the failure is logged and the scanning screen
 * closes.
 */
public final class OfflineErrorListener implements DialogInterface.OnDismissListener {
    public final LiveIDScanningActivity activity;
    public final ErrorDialog dialog;
    public final ErrorManager.ErrorResponse errorResponse;

    public OfflineErrorListener(LiveIDScanningActivity activity, ErrorDialog dialog, ErrorManager.ErrorResponse errorResponse) {
        this.activity = activity;
        this.dialog = dialog;
        this.errorResponse = errorResponse;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The entry is logged under "Live ID Enrollment" and embeds the code and message of the
        // stored error response.
        EventLogger.getInstance(activity).logEvent("Live ID Enrollment",
                "Fail (Code: " + errorResponse.getCode() + ", Message: " + errorResponse.getMessage() + ")");
        dialog.dismiss();
        // Finishing the scanning screen ends enrolment here, with no retry offered from this
        // dialog.
        activity.finish();
    }
}
