package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;

/**
 * kind 5: an error during phone enrolment on the SIM verification screen; dismissing leaves the
 * screen (home, app set-up or back to My Identity).
 */
public final class ErrorDialogClickListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;
    public final Dialog dialog;

    public ErrorDialogClickListener(Object target, Dialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SimVerificationActivity activity = (SimVerificationActivity) target;
        dialog.dismiss();
        activity.exitToHome();
    }
}
