/*
 * One OnDismissListener serves several screens that show an ErrorDialog. The int type picks the
 * branch, and each branch casts target to the class it expects. In every branch the ErrorDialog is
 * dismissed and the screen moves on: it exits, starts biometric enrollment, closes the app,
 * returns to document details, resets after restore or goes home.
 */
package com.ixdevik.kernel.ui.acr;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.BiometricResultListener;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.ui.document.DocumentDataHolder;
import com.ixdevik.kernel.ui.document.documentDetails.DocumentDetailsActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.passport.EPassportChipActivity;
import com.ixdevik.kernel.ui.restore.VerifyWalletLiveIDActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import eventlog.EventLogger;

import java.util.Objects;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final Object target;
    public final ErrorDialog dialog;

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // type and target must agree. With type 1, for example, target must be a UserHomeFragment,
        // or the cast throws ClassCastException.
        switch (this.type) {
            case 0:
                ACRActivity aCRActivity = (ACRActivity) this.target;
                ErrorDialog errorDialog = this.dialog;
                // This throws NullPointerException on a null target before the dialog is
                // dismissed. The other branches repeat the same check.
                Objects.requireNonNull(aCRActivity);
                errorDialog.dismiss();
                aCRActivity.exitActivity();
                // Passing 0, 0 turns off the exit transition animation.
                aCRActivity.overridePendingTransition(0, 0);
                return;
            case 1:
                UserHomeFragment userHomeFragment = (UserHomeFragment) this.target;
                ErrorDialog errorDialog2 = this.dialog;
                Objects.requireNonNull(userHomeFragment);
                errorDialog2.dismiss();
                // The BiometricResultListener handles the outcome of enrollment for this fragment.
                // The false argument is passed through to enrollDeviceAuth unchanged.
                BIDAuthProvider.getInstance().enrollDeviceAuth(userHomeFragment.requireActivity(), userHomeFragment.requireContext().getString(R.string.label_biometric_auth), userHomeFragment.requireContext().getString(R.string.label_biometric_auth_enroll), false, new BiometricResultListener(userHomeFragment));
                return;
            case 2:
                LoginActivity loginActivity = (LoginActivity) this.target;
                ErrorDialog errorDialog3 = this.dialog;
                int i = LoginActivity.defaultFlag;
                Objects.requireNonNull(loginActivity);
                errorDialog3.dismiss();
                // Closes every activity in the task and then ends the process with exit code 0.
                loginActivity.finishAffinity();
                System.exit(0);
                loginActivity.overridePendingTransition(0, 0);
                return;
            case 3:
                EPassportChipActivity ePassportChipActivity = (EPassportChipActivity) this.target;
                ErrorDialog errorDialog4 = this.dialog;
                Objects.requireNonNull(ePassportChipActivity);
                // The cancel event is logged before the screen changes.
                EventLogger.getInstance(ePassportChipActivity).logEvent("PPT Enrolment with RFID", "Cancel Request");
                errorDialog4.dismiss();
                // This flag lets the document details screen know that the RFID chip was not
                // scanned.
                DocumentDataHolder.getInstance().setShowRfidNotScanned(true);
                Intent intent = new Intent(ePassportChipActivity, DocumentDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ePassportChipActivity.startActivity(intent);
                ePassportChipActivity.finish();
                ePassportChipActivity.overridePendingTransition(0, 0);
                return;
            case 4:
                VerifyWalletLiveIDActivity verifyWalletLiveIDActivity = (VerifyWalletLiveIDActivity) this.target;
                ErrorDialog errorDialog5 = this.dialog;
                Objects.requireNonNull(verifyWalletLiveIDActivity);
                // The event text is built from "Restoration via ", the restore flow type, " Fail
                // (Message: ", the failed-to-restore label and a closing parenthesis.
                EventLogger.getInstance(verifyWalletLiveIDActivity).logEvent("Live ID Verification", android.support.v4.media.a_2.f("Restoration via ").append(verifyWalletLiveIDActivity.getRestoreFlowType()).append(" Fail (Message: ").append(verifyWalletLiveIDActivity.getString(R.string.label_live_id_failed_to_restore)).append(")").toString());
                errorDialog5.dismiss();
                // The reset message is the enum message with the flow type appended directly, with
                // nothing between them.
                verifyWalletLiveIDActivity.resetAndShowUnregistered(ResetSDKMessages.FAILED_LIVEID_VERIFICATION_3_TIMES_DURING_RESTORE.getMessage() + verifyWalletLiveIDActivity.getRestoreFlowType());
                return;
            // Any type other than 0 to 4 falls through to here and expects a
            // SimVerificationActivity.
            default:
                SimVerificationActivity simVerificationActivity = (SimVerificationActivity) this.target;
                ErrorDialog errorDialog7 = this.dialog;
                Objects.requireNonNull(simVerificationActivity);
                errorDialog7.dismiss();
                simVerificationActivity.exitToHome();
                return;
        }
    }

    /**
     * The arguments come in the order target, dialog, type, which differs from the order the
     * fields are declared in.
     */
    public DialogDismissListener(Object obj, ErrorDialog errorDialog, int i) {
        this.type = i;
        this.target = obj;
        this.dialog = errorDialog;
    }
}
