package callbacks;

import android.app.Dialog;

/**
 * Delayed task that closes a success dialog still showing: kind 5 (My Identity, dialog as target)
 * and kind 10 (user consent, activity as target and the dialog as argument).
 */
public final class DialogDismissRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public DialogDismissRunnable(Object target, int kind) {
        this(target, null, kind);
    }

    public DialogDismissRunnable(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Dialog dialog = (Dialog) (kind == 10 ? argument : target);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
