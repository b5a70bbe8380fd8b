package actions;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Negative answer of a two-button dialog; kind 0 only closes the dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogDismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ((Dialog) target).dismiss();
    }
}
