package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;

/**
 * Dismiss of an error dialog; kind 3 is the camera-permission refusal on the restore-with-selfie
 * screen, which cannot go on without the camera and closes.
 */
public final class DialogActionListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final Dialog dialog;
    public final int kind;

    public DialogActionListener(Object target, Dialog dialog, int kind) {
        this.target = target;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            default: {
                RestoreWalletWithLiveIDInfo activity = (RestoreWalletWithLiveIDInfo) target;
                dialog.dismiss();
                activity.finish();
                activity.animateBack();
                return;
            }
        }
    }
}
