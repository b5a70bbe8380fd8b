/*
 * Reacts to a dialog's dismissal by ending the flow of the activity that owns it, with kind
 * choosing the activity type that the stored BaseActivity is cast to. A mismatched activity fails
 * with ClassCastException.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import app.push.BaseActivity;

import com.ixdevik.kernel.ui.needHelp.NeedHelpActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final BaseActivity activity;
    public final int kind;

    public DismissListener(final BaseActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        switch (this.kind) {
            // Any kind other than 0 means an AuthenticatorActivity. RESULT_CANCELED is set before
            // closeFlow runs, so the caller receives a cancelled result.
            default: {
                final AuthenticatorActivity authenticatorActivity = (AuthenticatorActivity)this.activity;
                authenticatorActivity.alertDialogHelper.dismiss();
                authenticatorActivity.setResult(Activity.RESULT_CANCELED);
                authenticatorActivity.closeFlow();
                return;
            }
            case 0: {
                // Kind 0 simply finishes the help screen.
                final Activity needHelpActivity = (NeedHelpActivity)this.activity;
                needHelpActivity.finish();
                return;
            }
        }
    }
}
