/*
 * Dialog button listener that dismisses the ErrorDialog given at construction, ignoring which
 * button was pressed and the dialog interface passed in.
 */
package passport;

import android.content.DialogInterface;

import com.ixdevik.kernel.utils.ErrorDialog;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public final ErrorDialog dialog;

    public DismissDialogListener(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.dismiss();
    }
}
