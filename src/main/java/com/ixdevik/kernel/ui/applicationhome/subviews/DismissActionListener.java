/*
 * Handles a dialog dismissal for several screens, choosing the behaviour from the kind given at
 * construction and casting target to the screen that kind belongs to. Each branch first closes the
 * stored dialog. It then clears a flag, finishes the screen, or, for kind 2, continues into the
 * LiveID enrollment flow. Kind 2 checks for a second camera and shows a not-available error when
 * there is none. Otherwise it shows the configured enrollment details or opens
 * LiveIDInformationActivity directly. Any kind other than 0 to 4 takes the AddVCActivity branch.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import androidx.fragment.app.x0_2;

import app.ui.actions.CancelDialogListener;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.liveid.LiveIDInformationActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;
import com.ixdevik.kernel.utils.EnrollmentDialog;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ErrorTwoButtonDialog;

import branding.BrandingConfig;

/**
 * Unified lightweight OnDismissListener replacing multiple anonymous classes.
 * Supports flows for magic link access checks, liveID enrollment prompts, etc.
 */
public final class DismissActionListener implements DialogInterface.OnDismissListener {

    public final Object target;

    public final int kind;

    /**
     * Every branch dismisses this stored dialog; the DialogInterface passed to onDismiss is not
     * used.
     */
    public final Dialog dialog;

    public DismissActionListener(Object target, Dialog dialog, int kind) {
        this.target = target;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: { // ApplicationAuthActivity
                ApplicationAuthActivity act = (ApplicationAuthActivity) target;
                Dialog d = (ErrorDialog) this.dialog;
                DeepLinkActivity.deepLinkUrl = null;
                d.dismiss();
                // Magic link access is re-checked only when branding makes magic link mandatory
                // and x0_2.g() returns null.
                if (BrandingConfig.instance.appConstants.isMagicLinkMandatory() && x0_2.g() == null) {
                    act.checkMagicLinkAccess();
                }
                break;
            }
            case 1: { // MyIdentityActivity
                MyIdentityActivity act = (MyIdentityActivity) target;
                Dialog d = (ErrorTwoButtonDialog) this.dialog;
                d.dismiss();
                // The dialog here is the two-button variant; after closing it, the activity's
                // action_in_progress flag is reset to false.
                act.action_in_progress = false;
                break;
            }
            case 2: { // UserHomeFragment liveID prompt dialog
                UserHomeFragment ufrag = (UserHomeFragment) target;
                Dialog d = (ErrorDialog) this.dialog;
                d.dismiss();
                CameraManager manager = (CameraManager)
                        ufrag.requireActivity().getSystemService(Context.CAMERA_SERVICE);
                // A second camera counts as present only when the ID list has more than one entry
                // and index 1 is non-null. For example, a device listing only one camera ID gives
                // false, and a CameraAccessException is treated the same way.
                boolean secondExists;
                try {
                    String[] cameraIds = manager.getCameraIdList();
                    secondExists = cameraIds.length > 1 && cameraIds[1] != null;
                } catch (CameraAccessException e) {
                    secondExists = false;
                }
                if (!secondExists) {
                    String message = ufrag.getString(R.string.label_liveid_camera_not_available);
                    ErrorDialog dlg = new ErrorDialog(ufrag.requireActivity());
                    // The not-available error is shown with a CancelDialogListener of kind 3
                    // attached to it.
                    dlg.showError(null, null, message, new CancelDialogListener(ufrag, dlg, 3));
                } else {
                    // Without an enrollment config or a live_id entry, the details dialog is
                    // skipped and LiveIDInformationActivity starts with no transition animation.
                    if (BrandingConfig.instance.enrollmentConfig != null && BrandingConfig.instance.enrollmentConfig.live_id != null) {
                        EnrollmentDialog dlg = new EnrollmentDialog(ufrag.requireActivity());
                        dlg.showEnrollmentDetails(BrandingConfig.instance.enrollmentConfig.live_id,
                                new LiveIdPromptClickListener(ufrag, dlg),
                                new ActionDismissListener(ufrag, dlg, 2));
                    } else {
                        Intent intentToLiveIDInformation = new Intent(ufrag.requireActivity(), LiveIDInformationActivity.class);
                        intentToLiveIDInformation.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        ufrag.startActivity(intentToLiveIDInformation);
                    }
                }
                break;
            }
            case 3: { // ScanQRCodeActivity
                Activity activity = (ScanQRCodeActivity) target;
                Dialog d = (ErrorDialog) this.dialog;
                d.dismiss();
                activity.finish();
                break;
            }
            case 4: { // UserConsentActivity
                Activity activity = (UserConsentActivity) target;
                Dialog d = (ErrorDialog) this.dialog;
                d.dismiss();
                // RESULT_CANCELED is set before finish, so whoever started this activity receives
                // a cancelled result.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            default: { // AddVCActivity
                AddVCActivity act = (AddVCActivity) target;
                Dialog d = (ErrorDialog) this.dialog;
                d.dismiss();
                act.finish();
                // animateBack() is called after finish(), on the same activity instance.
                act.animateBack();
                break;
            }
        }
    }
}
