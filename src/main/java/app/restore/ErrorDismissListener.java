/*
 * Runs once the error dialog of the wallet-contents QR screen is dismissed: it dismisses the
 * stored dialog, then the screen reports a cancelled result and finishes.
 */
package app.restore;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixdevik.kernel.ui.restore.viaQR.WalletContentsQRActivity;

/**
 * Closes the error dialog of the wallet-contents QR screen and leaves the screen as cancelled.
 */
public final class ErrorDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Dialog dialog;

    public ErrorDismissListener(Object target, Dialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        WalletContentsQRActivity activity = (WalletContentsQRActivity) target;
        dialog.dismiss();
        // The result is set before finish() so that it reaches the caller; the Intent is empty and
        // carries no extras.
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }
}
