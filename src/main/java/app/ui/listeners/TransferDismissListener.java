/*
 * On dismissal, closes the ErrorDialog and resets the data transfer screen to the unregistered
 * state. The message is fixed at construction and held as a typed String, so this behaves like
 * DialogDismissListener action 0 without the payload cast.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.util.Objects;

public final class TransferDismissListener implements DialogInterface.OnDismissListener {
    public final VIDToBIDDataTransferActivity activity;
    public final ErrorDialog dialog;
    public final String message;

    public TransferDismissListener(VIDToBIDDataTransferActivity activity, ErrorDialog dialog, String message) {
        this.activity = activity;
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        VIDToBIDDataTransferActivity activity = this.activity;
        ErrorDialog dialog = this.dialog;
        String message = this.message;
        // A null activity throws NullPointerException before the dialog is dismissed.
        Objects.requireNonNull(activity);
        dialog.dismiss();
        activity.resetAndShowUnregistered(message);
    }
}
