/*
 * Dismiss handler reused by several screens. value picks the screen-specific action that follows
 * dismissing the stored ErrorDialog. The activity passed in must be of the class its case casts
 * to, or the cast throws ClassCastException.
 */
package com.ixdevik.kernel.ui.acr;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.liveid.LiveIDInformationActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;
import com.ixdevik.kernel.ui.userconsent.ConsentLiveIdVerificationActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    // Selects which screen's dismiss handling runs.
    public final int value;
    public final AppCompatActivity activity;
    public final ErrorDialog dialog;
    public ActivityDismissListener(AppCompatActivity activity, ErrorDialog errorDialog, int type) {
        this.value = type;
        this.activity = activity;
        this.dialog = errorDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (value) {
            // Types 0 and 1 dismiss the dialog, finish every activity in the task affinity, then
            // end the process with System.exit(0).
            case 0:
                ACRActivity acrActivity = (ACRActivity) activity;
                dialog.dismiss();
                acrActivity.finishAffinity();
                System.exit(0);
                acrActivity.overridePendingTransition(0, 0);
                break;
            case 1:
                ApplicationAuthActivity authActivity = (ApplicationAuthActivity) activity;
                dialog.dismiss();
                authActivity.finishAffinity();
                System.exit(0);
                authActivity.overridePendingTransition(0, 0);
                break;
            case 2:
                // Resets the screen's action_in_progress flag and keeps the screen open.
                MyIdentityActivity identityActivity = (MyIdentityActivity) activity;
                identityActivity.action_in_progress = false;
                dialog.dismiss();
                break;
            case 3:
                // Cases 3 and 6 go through the screen's own onBackPressed, so its back handling
                // runs after the dialog closes.
                LiveIDInformationActivity infoActivity = (LiveIDInformationActivity) activity;
                dialog.dismiss();
                infoActivity.onBackPressed();
                break;
            case 4:
                // Hands control back to LoginActivity through onErrorDismissed.
                LoginActivity loginActivity = (LoginActivity) activity;
                dialog.dismiss();
                loginActivity.onErrorDismissed();
                break;
            case 5:
                SSNEnrollmentActivity enrollmentActivity = (SSNEnrollmentActivity) activity;
                dialog.dismiss();
                enrollmentActivity.finish();
                break;
            case 6:
                ConsentLiveIdVerificationActivity verificationActivity = (ConsentLiveIdVerificationActivity) activity;
                dialog.dismiss();
                verificationActivity.onBackPressed();
                break;
            // Any value other than 0 to 6 lands here and expects a ScanQRCodeActivity.
            default:
                ScanQRCodeActivity codeActivity = (ScanQRCodeActivity) activity;
                dialog.dismiss();
                codeActivity.finish();
                break;
        }
    }
}
