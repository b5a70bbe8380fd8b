/*
 * Chooses by action what to do when a dialog closes. Code 0 cancels and finishes
 * UserNotRegisterActivity. Code 1 dismisses target as an ErrorDialog. Any other value dismisses a
 * WorkstationOtpFragment's alertDialog. Target is an Object, so the caller must pair it with the
 * matching code.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.ui.applicationhome.subviews.WorkstationOtpFragment;
import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * Dismiss listener whose behaviour is selected by {@code action}.
 */
public final class ResultDismissListener implements DialogInterface.OnDismissListener {

    public final int action;

    public final Object target;

    public ResultDismissListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface subjectDialog) {
        switch (action) {
            case 0: {
                UserNotRegisterActivity activity = (UserNotRegisterActivity) target;
                int FLAG_NONE = UserNotRegisterActivity.FLAG_NONE;
                // The result is set before finish so the caller sees RESULT_CANCELED.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            case 1: {
                ErrorDialog dialog = (ErrorDialog) target;
                boolean fetchingTenantInfo = UserHomeFragment.fetchingTenantInfo;
                dialog.dismiss();
                return;
            }
            default: {
                WorkstationOtpFragment fragment = (WorkstationOtpFragment) target;
                // The fragment's own alertDialog field is dismissed; the DialogInterface passed in
                // is ignored.
                fragment.alertDialog.dismiss();
                return;
            }
        }
    }
}
