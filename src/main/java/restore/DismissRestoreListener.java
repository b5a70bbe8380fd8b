package restore;

import android.app.Dialog;
import android.content.DialogInterface;

import app.push.BaseActivity;
import com.ixdevik.kernel.ui.restore.AccountRestorationActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * Dismisses the restore error dialog, then resets the app with the stored message as the reason
 * and shows the start screen.
 */
public final class DismissRestoreListener implements DialogInterface.OnDismissListener {
    public final AccountRestorationActivity activity;
    public final ErrorDialog dialog;
    public final String message;

    public DismissRestoreListener(AccountRestorationActivity accountRestorationActivity, ErrorDialog errorDialog, String str) {
        this.activity = accountRestorationActivity;
        this.dialog = errorDialog;
        this.message = str;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        BaseActivity activity = this.activity;
        Dialog dialog = this.dialog;
        // Closes the stored ErrorDialog, which may differ from dialogInterface, before the reset.
        dialog.dismiss();
        activity.resetAndShowUnregistered(this.message);
    }
}
