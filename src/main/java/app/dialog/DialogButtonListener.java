/*
 * One click listener serves two kinds of dialog, and kind decides how target is cast and handled.
 * A target whose type does not match its kind fails with ClassCastException when clicked. The
 * index of the clicked button is ignored.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.needHelp.NeedHelpActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.LocationService;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogButtonListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.kind) {
            // Any kind other than 0 treats the target as a LocationService: it clears settingsDialogShown
            // and then cancels the dialog.
            default: {
                ((LocationService)this.target).settingsDialogShown = false;
                dialogInterface.cancel();
                return;
            }
            case 0: {
                // Kind 0 dismisses the ErrorDialog stored as target, not the dialogInterface that
                // was passed in.
                final Dialog dialog = (ErrorDialog)this.target;
                dialog.dismiss();
                return;
            }
        }
    }
}
