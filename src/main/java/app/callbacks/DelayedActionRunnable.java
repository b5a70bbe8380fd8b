package app.callbacks;

import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;

/**
 * Delayed follow-ups of the consent screens; kind picks the branch and the type of target.
 */
public final class DelayedActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                // After the login-response success dialog: close it and end the flow.
                AuthenticatorActivity activity = (AuthenticatorActivity) target;
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                activity.closeFlow();
                break;
            }
            default:
                // Implicit consent asks for the fingerprint again after a failed try.
                ((UserConsentActivity) target).startFactor("fingerprint");
                break;
        }
    }
}
