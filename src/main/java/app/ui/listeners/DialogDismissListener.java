/*
 * Reacts to an ErrorDialog being dismissed by resetting the owning screen to the unregistered
 * state. The action code decides how owner and payload are cast: 0 expects a
 * VIDToBIDDataTransferActivity with a String message, and any other value an EnrollPinActivity
 * with an ErrorManager.ErrorResponse. A mismatched pair fails with a ClassCastException on
 * dismissal.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.push.BaseActivity;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import java.util.Objects;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final BaseActivity owner;
    public final ErrorDialog dialog;
    public final Object payload;

    public DialogDismissListener(BaseActivity owner, ErrorDialog dialog, Object payload, int action) {
        this.action = action;
        this.owner = owner;
        this.dialog = dialog;
        this.payload = payload;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (action) {
            case 0: {
                VIDToBIDDataTransferActivity activity = (VIDToBIDDataTransferActivity) owner;
                String message = (String) payload;
                Objects.requireNonNull(activity);
                dialog.dismiss();
                activity.resetAndShowUnregistered(message);
                break;
            }
            default: {
                EnrollPinActivity activity = (EnrollPinActivity) owner;
                ErrorManager.ErrorResponse errorResponse = (ErrorManager.ErrorResponse) payload;
                Objects.requireNonNull(activity);
                dialog.dismiss();
                // Outside a data transfer the dismissal only closes the dialog; during one, the
                // error's code and message are folded into the reset message.
                if (activity.isDataTransfer) {
                    activity.resetAndShowUnregistered(ResetSDKMessages.PIN_REGISTRATION_FAILED_DURING_DATA_TRANSFER.getMessage(errorResponse.getCode(), errorResponse.getMessage()));
                }
                break;
            }
        }
    }
}
