/*
 * Dismiss handler for three error dialogs, where kind fixes the owner's class and the payload
 * type. Kind 0 expects an EmailEnrollmentActivity with an ErrorResponse, kind 1 an
 * AccountRestorationActivity with a String, and any other value a ScanWalletContentActivity with a
 * String. Every branch dismisses the stored ErrorDialog before acting on the owner.
 */
package listeners;

import theme.ThemeApplier;

import android.app.Dialog;
import android.content.DialogInterface;

import app.push.BaseActivity;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.ui.restore.AccountRestorationActivity;
import com.ixdevik.kernel.ui.restore.viaQR.ScanWalletContentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import eventlog.EventLogger;

public final class RestoreDismissListener implements Dialog.OnDismissListener {

    public final int kind;
    public final BaseActivity owner;
    public final ErrorDialog dialog;
    public final Object payload;

    public RestoreDismissListener(BaseActivity owner, ErrorDialog dialog, Object param, int kindIndex) {
        kind = kindIndex;
        this.owner = owner;
        this.dialog = dialog;
        payload = param;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0 -> {
                EmailEnrollmentActivity emailActivity = (EmailEnrollmentActivity) owner;
                Dialog errorDialog = this.dialog;
                ErrorManager.ErrorResponse errorResponse = (ErrorManager.ErrorResponse) payload;

                errorDialog.dismiss();

                EventLogger logger = EventLogger.getInstance(emailActivity);
                StringBuilder builder = android.support.v4.media.a_2.f("Fail (Code: ");
                // Logs a failure entry beginning with Fail (Code: under the Email Enrolment tag,
                // passing the message only when androidx.core.app.b_2.i returns false, then goes
                // home.
                ThemeApplier.appendAndLog(builder,
                        !androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse.getMessage() : null,
                        ")", logger, "Email Enrolment");
                emailActivity.goToHome();
            }
            case 1 -> {
                // The cast checks the owner's class even though only the BaseActivity method
                // resetAndShowUnregistered is called, so a wrong owner fails here.
                BaseActivity restoreActivity = (AccountRestorationActivity) owner;
                Dialog errorDialog = this.dialog;
                String encodedString = (String) payload;

                errorDialog.dismiss();
                restoreActivity.resetAndShowUnregistered(encodedString);
            }
            default -> {
                BaseActivity scanWalletActivity = (ScanWalletContentActivity) owner;
                Dialog errorDialog = this.dialog;
                String passwordString = (String) payload;

                errorDialog.dismiss();
                scanWalletActivity.resetAndShowUnregistered(passwordString);
            }
        }
    }
}
