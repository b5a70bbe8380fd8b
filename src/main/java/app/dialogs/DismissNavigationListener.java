/*
 * When a dialog on host closes, dismisses the stored dialog and moves the host on, with action
 * picking among four branches. Code 0 finishes UserNotRegisterActivity. Code 1 clears
 * MyIdentityActivity's busy flag. Code 2 restarts RFID scanning on EPassportScanningActivity. Any
 * other value leaves ScanQRCodeActivity for the home screen or the magic-link screen. Dialog and
 * host are cast to the exact types each branch needs.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.x0_2;

import app.push.BaseActivity;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ErrorTwoButtonDialog;
import branding.BrandingConfig;

/**
 * Dismiss listener that closes the given dialog and navigates on;
 * {@code action} selects the behaviour.
 */
public final class DismissNavigationListener implements DialogInterface.OnDismissListener {

    public final int action;

    public final BaseActivity host;

    public final Dialog dialog;

    public DismissNavigationListener(BaseActivity host, Dialog dialog, int action) {
        this.action = action;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface subjectDialog) {
        switch (action) {
            case 0: {
                UserNotRegisterActivity activity = (UserNotRegisterActivity) host;
                ErrorDialog dialog = (ErrorDialog) this.dialog;
                int FLAG_NONE = UserNotRegisterActivity.FLAG_NONE;
                dialog.dismiss();
                activity.finish();
                return;
            }
            case 1: {
                MyIdentityActivity activity = (MyIdentityActivity) host;
                ErrorTwoButtonDialog dialog = (ErrorTwoButtonDialog) this.dialog;
                int DEFAULT_VALUE = MyIdentityActivity.DEFAULT_VALUE;
                dialog.dismiss();
                // With action_in_progress false, the identity screen no longer treats an action as
                // running.
                activity.action_in_progress = false;
                return;
            }
            case 2: {
                EPassportScanningActivity activity = (EPassportScanningActivity) host;
                ErrorDialog dialog = (ErrorDialog) this.dialog;
                int DEFAULT_VALUE = EPassportScanningActivity.DEFAULT_VALUE;
                dialog.dismiss();
                // Scanning restarts with the documentMap the activity already holds, so the user
                // retries without re-entering document data.
                activity.rfidScanner.startRFIDScanning(activity.documentMap);
                return;
            }
            default: {
                ScanQRCodeActivity activity = (ScanQRCodeActivity) host;
                ErrorDialog dialog = (ErrorDialog) this.dialog;
                int NO_TAG = ScanQRCodeActivity.NO_TAG;
                // The static deep link is cleared before choosing a destination, so neither
                // destination sees the old URL.
                DeepLinkActivity.deepLinkUrl = null;
                dialog.dismiss();
                // The magic-link screen is chosen only when branding marks the magic link
                // mandatory and x0_2.g() returns null. For example, mandatory with a non-null
                // result, or not mandatory, opens home.
                if (BrandingConfig.instance.appConstants.isMagicLinkMandatory() && x0_2.g() == null) {
                    activity.showMagicLinkRequired();
                } else {
                    activity.openHome();
                }
                // Zero enter and exit animations make the screen change just started appear
                // without a transition.
                activity.overridePendingTransition(0, 0);
                return;
            }
        }
    }
}
