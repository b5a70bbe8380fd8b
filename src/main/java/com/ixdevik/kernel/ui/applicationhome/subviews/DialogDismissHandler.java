/*
 * Runs the follow-up for a dismissed error dialog on one of several screens, chosen by the integer
 * kind given at construction. The owner is cast to the activity type that kind expects. The target
 * is the ErrorDialog to close, except for kind 3, where it is an error response to log. Most kinds
 * close the dialog and finish the screen, and some also call animateBack; kind 0 instead re-checks
 * magic link access and kind 5 calls exitToNext. If the owner or target type does not match the
 * kind, the cast fails with a ClassCastException.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.document.documentDetails.DocumentDetailsActivity;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.ui.liveid.LiveIDScanningActivity;
import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.push.BaseActivity;
import eventlog.EventLogger;

/**
 * Consolidates multiple OnDismissListener behaviors into a single listener with flow discriminator.
 */
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {

    public final BaseActivity owner;
    /**
     * This holds an ErrorDialog, or an ErrorManager.ErrorResponse for kind 3; its runtime type
     * must match kind.
     */
    public final Object target;
    /**
     * Values 0 to 6 each have their own case; any other value takes the AddVCActivity branch.
     */
    public final int kind;

    public DialogDismissHandler(BaseActivity owner, Object target, int kind) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: { // ApplicationAuthActivity
                ApplicationAuthActivity activity = (ApplicationAuthActivity) owner;
                Dialog d = (ErrorDialog) target;
                d.dismiss();
                // Unlike the other dialog kinds, this one keeps the activity open and re-runs the
                // magic link check.
                activity.checkMagicLinkAccess();
                break;
            }
            case 1: { // DocumentDetailsActivity
                DocumentDetailsActivity activity = (DocumentDetailsActivity) owner;
                Dialog d = (ErrorDialog) target;
                d.dismiss();
                activity.finish();
                activity.animateBack();
                break;
            }
            case 2: { // EmailEnrollmentActivity
                Activity activity = (EmailEnrollmentActivity) owner;
                Dialog d = (ErrorDialog) target;
                // The cancellation is logged and the static deep link URL is cleared before the
                // dialog closes and the activity finishes.
                EventLogger.getInstance(activity).logEvent("Email Enrolment", "Cancel Request");
                DeepLinkActivity.deepLinkUrl = null;
                d.dismiss();
                activity.finish();
                break;
            }
            case 3: { // LiveIDScanningActivity
                Activity activity = (LiveIDScanningActivity) owner;
                ErrorManager.ErrorResponse error = (ErrorManager.ErrorResponse) target;
                EventLogger.getInstance(activity).logEvent("Live ID Enrollment",
                        "Fail (Code: " + error.getCode() + ", Message: " + (!TextUtils.isEmpty(error.getMessage())?error.getMessage():null) +")");
                activity.finish();
                break;
            }
            case 4: { // EPassportScanningActivity
                Activity activity = (EPassportScanningActivity) owner;
                Dialog d = (ErrorDialog) target;
                d.dismiss();
                activity.finish();
                break;
            }
            case 5: { // SimSelectionActivity
                SimSelectionActivity activity = (SimSelectionActivity) owner;
                Dialog d = (ErrorDialog) target;
                d.dismiss();
                // This kind hands control to exitToNext instead of finishing the activity here.
                activity.exitToNext();
                break;
            }
            case 6: { // ScanQRCodeActivity
                ScanQRCodeActivity activity = (ScanQRCodeActivity) owner;
                Dialog d = (ErrorDialog) target;
                d.dismiss();
                activity.finish();
                // animateBack() runs after finish(), as in kinds 1 and 7 and above.
                activity.animateBack();
                break;
            }
            default: { // AddVCActivity
                AddVCActivity act = (AddVCActivity) owner;
                Dialog d = (ErrorDialog) target;
                d.dismiss();
                act.finish();
                act.animateBack();
                break;
            }
        }
    }
}
