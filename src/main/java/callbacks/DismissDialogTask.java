package callbacks;

import android.app.Dialog;

/**
 * Delayed task; kind 6 closes a success dialog that is still showing.
 */
public final class DismissDialogTask implements Runnable {
    public final Dialog dialog;
    public final int kind;

    public DismissDialogTask(Dialog dialog, int kind) {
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
