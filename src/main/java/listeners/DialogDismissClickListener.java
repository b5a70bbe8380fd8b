/*
 * Button click handler that dismisses the ErrorDialog it was built with, whichever button was
 * pressed.
 */
package listeners;

import android.content.DialogInterface;

import com.ixdevik.kernel.utils.ErrorDialog;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {

    public final ErrorDialog dialog;

    public DialogDismissClickListener(ErrorDialog errorDialog) {
        dialog = errorDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
