/*
 * Dialog dismiss handler whose action depends on mode: mode 0 re-enables the logo card of a
 * UserHomeFragment target, and every other mode cancels and finishes a ScanQRCodeActivity target.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int mode;

    public DismissCallbackListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The target is cast by mode, so a mode paired with the wrong target type throws
        // ClassCastException when the dialog closes.
        switch (mode) {
            case 0:
                ((UserHomeFragment) target).logoCard.setEnabled(true);
                break;
            default:
                {
                    Activity activity = (ScanQRCodeActivity) target;
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                    break;
                }
        }
    }
}
