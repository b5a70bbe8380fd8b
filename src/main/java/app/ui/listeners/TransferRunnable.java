/*
 * Deferred task for the data transfer screen that calls restoreWallet2 when its flag is true and
 * does nothing when it is false.
 */
package app.ui.listeners;

import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;

import java.util.Objects;

public final class TransferRunnable implements Runnable {
    public final VIDToBIDDataTransferActivity activity;
    public final boolean flag;

    public TransferRunnable(VIDToBIDDataTransferActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        VIDToBIDDataTransferActivity activity = this.activity;
        boolean restoreToWallet = this.flag;
        // The null check runs before the flag is read, so a null activity throws even when flag is
        // false.
        Objects.requireNonNull(activity);
        if (restoreToWallet) {
            activity.restoreWallet2();
        }
    }
}
