package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.migration.MigrationActivity;

/**
 * Closes a dialog. kind 2: the migration failure dialog, after which the migration screen returns
 * RESULT_CANCELED to the launcher; kind 1 (a button that only closes, e.g. "No") and others: just
 * closes the dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final Dialog dialog;

    public DialogDismissListener(Object target, Dialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    public DialogDismissListener(Dialog dialog, int kind) {
        this(null, dialog, kind);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dialog.dismiss();
        if (kind == 2) {
            MigrationActivity activity = (MigrationActivity) target;
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
