/*
 * Closes a stored dialog when any of its buttons is pressed. Action 0 expects a
 * DataTransferErrorDialog and any other value an ErrorDialog, and the cast fails if the stored
 * dialog is of the other type.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

import app.ui.listeners.DataTransferErrorDialog;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * Dialog button listener that dismisses the given dialog; {@code action} selects its type.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public final Dialog dialog;

    public DialogClickListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        switch (action) {
            case 0: {
                DataTransferErrorDialog dialog = (DataTransferErrorDialog) this.dialog;
                int FLAG_NONE = UserNotRegisterActivity.FLAG_NONE;
                dialog.dismiss();
                return;
            }
            default: {
                ErrorDialog dialog = (ErrorDialog) this.dialog;
                int DEFAULT_VALUE = EPassportScanningActivity.DEFAULT_VALUE;
                dialog.dismiss();
                return;
            }
        }
    }
}
