/*
 * Posted with a delay to end LiveID enrolment: it closes the success dialog if it is still up,
 * then finishes the scanning activity and plays its back animation. Every kind takes this same
 * path.
 */
package tasks;

import android.app.Dialog;

import com.ixdevik.kernel.ui.liveid.LiveIDScanningActivity;

/**
 * Delayed task; kind 5 closes the LiveID enrolment success dialog and leaves the scanning screen.
 */
public final class DismissDialogTask implements Runnable {
    public final Object target;
    public final Dialog dialog;
    public final int kind;

    public DismissDialogTask(Object target, Dialog dialog, int kind) {
        this.target = target;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                LiveIDScanningActivity activity = (LiveIDScanningActivity) target;
                // The check skips dismissing a dialog that was already closed during the delay.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                activity.finish();
                activity.animateBack();
                return;
            }
        }
    }
}
