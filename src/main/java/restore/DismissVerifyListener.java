package restore;

import android.app.Dialog;
import android.content.DialogInterface;

import app.push.BaseActivity;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.ui.restore.VerifyWalletLiveIDActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * Dismisses the verify error dialog, then resets the app with the message, the error's code and text
 * appended, as the reason, and shows the start screen.
 */
public final class DismissVerifyListener implements DialogInterface.OnDismissListener {
    public final VerifyWalletLiveIDActivity activity;
    public final ErrorDialog dialog;
    public final String message;
    public final ErrorManager.ErrorResponse error;

    public DismissVerifyListener(VerifyWalletLiveIDActivity verifyWalletLiveIDActivity, ErrorDialog errorDialog, String str, ErrorManager.ErrorResponse errorResponse) {
        this.activity = verifyWalletLiveIDActivity;
        this.dialog = errorDialog;
        this.message = str;
        this.error = errorResponse;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        BaseActivity activity = this.activity;
        Dialog dialog = this.dialog;
        ErrorManager.ErrorResponse error = this.error;
        dialog.dismiss();
        // For example, message "Error", code 5 and text "Timeout" give "Error((5)Timeout)". A null
        // error throws here.
        activity.resetAndShowUnregistered(this.message + "((" + error.getCode() + ")" + error.getMessage() + ")");
    }
}
