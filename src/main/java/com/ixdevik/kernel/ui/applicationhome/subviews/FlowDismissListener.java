/*
 * Runs one of two dismiss actions chosen by kind. Kind 0 treats target as an ErrorDialog, clears
 * the static deep link URL and closes the dialog. Any other kind treats target as a
 * LiveIDScanningActivity, finishes it and logs a Live ID enrollment failure.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.liveid.LiveIDScanningActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import eventlog.EventLogger;

/**
 * Dismiss listener dispatching to:
 *  <ul>
 *    <li>Cancel ErrorDialog flow (ApplicationAuthActivity)</li>
 *    <li>LiveID scanning activity (Failure path)</li>
 *  </ul>
 */
public final class FlowDismissListener implements DialogInterface.OnDismissListener {

    public final Object target;
    /**
     * Only 0 selects the dialog branch; every other value selects the LiveID branch, so target's
     * runtime type must match whichever branch runs.
     */
    public final int kind;

    public FlowDismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: { // ApplicationAuthActivity cancel
                ErrorDialog d = (ErrorDialog) target;
                DeepLinkActivity.deepLinkUrl = null;
                d.dismiss();
                break;
            }
            default: { // LiveID scan fail
                Activity activity = (LiveIDScanningActivity) target;
                activity.finish();
                EventLogger.getInstance(activity).logEvent("Live ID Enrollment", "Fail");
                break;
            }
        }
    }
}
