/*
 * Dismiss handler for three error dialogs, where kind fixes both the owner's class and the
 * payload's type. Kind 0 expects an EmailEnrollmentActivity with an ErrorResponse, kind 1 an
 * EnrollPinActivity with an ErrorResponse, and any other value a RestoreWalletActivity with a
 * String. A mismatch fails at the cast. Each branch dismisses the stored ErrorDialog first, then
 * continues in the owning screen.
 */
package listeners;

import theme.ThemeApplier;

import android.app.Dialog;
import android.content.DialogInterface;

import app.push.BaseActivity;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.ErrorDialog;

import eventlog.EventLogger;

public final class EnrollmentDismissListener implements Dialog.OnDismissListener {

    public final int kind;
    public final BaseActivity owner;
    public final ErrorDialog dialog;
    public final Object payload;

    public EnrollmentDismissListener(BaseActivity owner, ErrorDialog dialog, Object param, int kindIndex) {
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
                // Same logging as the email failure listener: the message is passed only when
                // androidx.core.app.b_2.i returns false, else null.
                ThemeApplier.appendAndLog(builder,
                        !androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse.getMessage() : null,
                        ")", logger, "Email Enrolment");
                emailActivity.goToHome();
            }
            case 1 -> {

                EnrollPinActivity pinActivity = (EnrollPinActivity) owner;
                Dialog errorDialog = this.dialog;
                ErrorManager.ErrorResponse errorResponse = (ErrorManager.ErrorResponse) payload;

                errorDialog.dismiss();
                // The keyboard is hidden on both paths, before the data-transfer check.
                pinActivity.hideKeyboard(pinActivity);

                // During a data transfer the failure becomes a reset, with a message built from
                // the response's code and message. Otherwise the PIN screen simply finishes.
                if (pinActivity.isDataTransfer) {
                    String errorMessage = ResetSDKMessages.PIN_REGISTRATION_FAILED_DURING_DATA_TRANSFER
                            .getMessage(errorResponse.getCode(), errorResponse.getMessage());
                    pinActivity.resetAndShowUnregistered(errorMessage);
                } else {
                    pinActivity.finish();
                }
            }
            default -> {
                RestoreWalletActivity walletActivity = (RestoreWalletActivity) owner;
                Dialog errorDialog = this.dialog;
                String errorMessage = (String) payload;

                errorDialog.dismiss();
                // The String payload is handed unchanged to handleExit.
                walletActivity.handleExit(errorMessage);
            }
        }
    }
}
