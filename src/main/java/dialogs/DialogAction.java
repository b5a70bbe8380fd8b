package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;

/**
 * kind 4: the "unauthorized, contact your administrator" dialog of account verification; the app
 * cannot be used without a linked account, so dismissing closes it.
 */
public final class DialogAction implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;
    public final Dialog dialog;

    public DialogAction(Object target, Dialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AccountVerificationActivity activity = (AccountVerificationActivity) target;
        dialog.dismiss();
        activity.finishAffinity();
        System.exit(0);
    }
}
