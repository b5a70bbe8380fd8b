/*
 * Closes UserNotRegisterActivity with RESULT_CANCELED as soon as the watched dialog is dismissed,
 * however it was closed.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.UserNotRegisterActivity;

/**
 * Cancels and finishes the activity when the dialog is dismissed.
 */
public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    public final UserNotRegisterActivity activity;

    public FinishOnDismissListener(UserNotRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Activity activity = this.activity;
        int FLAG_NONE = UserNotRegisterActivity.FLAG_NONE;
        // The result is set before finish so the calling activity receives the cancel.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
