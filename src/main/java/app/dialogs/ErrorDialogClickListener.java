package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;

/**
 * Closes an error dialog; kind picks what the screen behind it does next.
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
        dialog.dismiss();
        switch (kind) {
            case 5:
                // The phone could not be registered: show the failed state with its retry.
                SimVerificationActivity simVerificationActivity = (SimVerificationActivity) target;
                simVerificationActivity.showFailedState();
                simVerificationActivity.bindRetryButtons();
                break;
            default:
                // The credential list stays; only the dialog goes.
                break;
        }
    }
}
