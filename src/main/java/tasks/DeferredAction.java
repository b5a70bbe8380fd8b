package tasks;

import android.app.Dialog;

/**
 * Delayed task; kind 5 closes a success dialog that is still showing.
 */
public final class DeferredAction implements Runnable {
    public final Dialog dialog;
    public final int kind;

    public DeferredAction(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
