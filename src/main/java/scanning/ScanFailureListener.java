package scanning;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;

/**
 * Dismiss of a chip-scan failure; kind 1 (nothing read from the chip) closes the dialog and
 * starts reading again with the same document data.
 */
public final class ScanFailureListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final Dialog dialog;
    public final int kind;

    public ScanFailureListener(Object target, Dialog dialog, int kind) {
        this.target = target;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            default: {
                EPassportScanningActivity activity = (EPassportScanningActivity) target;
                dialog.dismiss();
                activity.rfidScanner.startRFIDScanning(activity.documentMap);
                return;
            }
        }
    }
}
