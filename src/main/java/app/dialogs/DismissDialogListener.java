/*
 * When a dialog on host closes, dismisses the stored dialog and continues the host's flow, with
 * action choosing among five branches. Code 0 hands off to an external transfer app through a
 * custom-scheme link. Code 1 clears MyIdentityActivity's busy flag. Code 2 resumes login. Code 3
 * abandons RFID passport reading and moves to the details screen. Any other value closes
 * SSNEnrollmentActivity with RESULT_OK. Host and dialog are each cast to the types their branch
 * expects.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.push.BaseActivity;
import app.ui.listeners.DataTransferErrorDialog;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.document.DocumentDataHolder;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;
import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;
import com.ixdevik.kernel.utils.EnrollmentDialog;
import com.ixdevik.kernel.utils.ErrorDialog;
import eventlog.EventLogger;

import java.util.LinkedHashMap;

/**
 * Dismiss listener that closes the given dialog and continues the host's flow;
 * {@code action} selects the behaviour.
 */
public final class DismissDialogListener implements DialogInterface.OnDismissListener {

    public final int action;

    public final BaseActivity host;

    public final Dialog dialog;

    public DismissDialogListener(BaseActivity host, Dialog dialog, int action) {
        this.action = action;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface subjectDialog) {
        switch (action) {
            case 0: {
                UserNotRegisterActivity activity = (UserNotRegisterActivity) host;
                DataTransferErrorDialog dialog = (DataTransferErrorDialog) this.dialog;
                int FLAG_NONE = UserNotRegisterActivity.FLAG_NONE;
                dialog.dismiss();
                try {
                    Uri uri = Uri.parse("verizonid-transfer://initiate");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The receiving app gets the boolean extra K_REQUEST_RECEIVED_FROM_BID set to
                    // true along with the VIEW intent.
                    intent.putExtra("K_REQUEST_RECEIVED_FROM_BID", true);
                    // startActivity throws ActivityNotFoundException when nothing handles the
                    // scheme; because the catch takes any Exception, every failure in this block
                    // leads to the fallback.
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // No app handles the transfer link: open its store page instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.verizon.verizonidauth")));
                }
                return;
            }
            case 1: {
                MyIdentityActivity activity = (MyIdentityActivity) host;
                EnrollmentDialog dialog = (EnrollmentDialog) this.dialog;
                int DEFAULT_VALUE = MyIdentityActivity.DEFAULT_VALUE;
                dialog.dismiss();
                // action_in_progress is reset the same way as in DismissNavigationListener case 1.
                activity.action_in_progress = false;
                return;
            }
            case 2: {
                LoginActivity activity = (LoginActivity) host;
                ErrorDialog dialog = (ErrorDialog) this.dialog;
                int DEFAULT_VALUE = LoginActivity.DEFAULT_VALUE;
                dialog.dismiss();
                // The dialog is gone before resumeLogin runs, so login continues with nothing over
                // the screen.
                activity.resumeLogin();
                return;
            }
            case 3: {
                EPassportScanningActivity activity = (EPassportScanningActivity) host;
                ErrorDialog dialog = (ErrorDialog) this.dialog;
                int DEFAULT_VALUE = EPassportScanningActivity.DEFAULT_VALUE;
                // The cancel is logged and setShowRfidNotScanned(true) is stored before scanning
                // stops and navigateToDetails runs, so the flag is in place when navigation
                // begins.
                EventLogger.getInstance(activity).logEvent("PPT Enrolment with RFID", "Cancel Request");
                DocumentDataHolder.getInstance().setShowRfidNotScanned(true);
                dialog.dismiss();
                // RFID reading is stopped before leaving, so the scanner does not keep running
                // behind the details screen.
                activity.rfidScanner.stopRFIDScanning();
                activity.navigateToDetails();
                return;
            }
            default: {
                SSNEnrollmentActivity activity = (SSNEnrollmentActivity) host;
                ErrorDialog dialog = (ErrorDialog) this.dialog;
                LinkedHashMap<String, Object> verifyRequestParams = SSNEnrollmentActivity.verifyRequestParams;
                dialog.dismiss();
                // The caller receives RESULT_OK before the screen finishes.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            }
        }
    }
}
