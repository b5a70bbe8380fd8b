package app.callbacks;

import android.app.Dialog;
import android.content.Intent;

import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.document.documentDetails.DocumentDetailsActivity;
import com.ixdevik.kernel.ui.resetpassword.ResetPasswordActivity;

/**
 * Posted work for several screens; kind picks the branch and the types of target and argument.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActivityRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // The document is in DocumentDataHolder: close the loading dialog and show it.
                MyIdentityActivity activity = (MyIdentityActivity) target;
                ((Dialog) argument).dismiss();
                activity.startActivity(new Intent(activity, DocumentDetailsActivity.class));
                activity.animateForward();
                break;
            }
            default: {
                // After the password-reset success dialog: close it and leave the screen.
                ResetPasswordActivity activity = (ResetPasswordActivity) target;
                Dialog dialog = (Dialog) argument;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                activity.onBackPressed();
                break;
            }
        }
    }
}
