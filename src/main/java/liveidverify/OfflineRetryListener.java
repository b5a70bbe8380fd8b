/*
 * Restarts LiveID login verification once the offline dialog is dismissed, using the activity and
 * dialog given at construction.
 */
package liveidverify;

import android.content.DialogInterface;

import com.ixdevik.kernel.ui.login.LiveIdVerificationActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * kind 0: the offline dialog of the LiveID login; once closed, a new scan starts.
 */
public final class OfflineRetryListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final LiveIdVerificationActivity activity;
    public final ErrorDialog dialog;

    public OfflineRetryListener(LiveIdVerificationActivity activity, ErrorDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dialog.dismiss();
        // The activity's started flag is reset before startVerification, so the restart begins
        // from a not-started state.
        activity.verificationStarted = false;
        activity.startVerification();
    }
}
