package app.adapters;

import android.app.Dialog;

import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;

/**
 * Delayed follow-up after a success dialog; target is the screen, argument the dialog.
 */
public final class ActionDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionDispatcher(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The phone is verified: close the dialog and leave the verification flow.
        SimVerificationActivity activity = (SimVerificationActivity) target;
        Dialog dialog = (Dialog) argument;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        activity.exitToHome();
    }
}
