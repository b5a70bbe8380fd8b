package app.ui.actions;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Closes the error dialog it was made with; the screen behind it stays as it is.
 */
public final class CancelDialogListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Dialog dialog;

    public CancelDialogListener(Object target, Dialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dialog.dismiss();
    }
}
