/*
 * Dismiss handler for an email enrollment failure. It closes the ErrorDialog, then writes a
 * failure entry built from the error response to the event log under the Email Enrolment tag.
 * After logging it sends the activity home.
 */
package listeners;

import theme.ThemeApplier;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import eventlog.EventLogger;

public final class EmailFailureDismissListener implements Dialog.OnDismissListener {

    public final EmailEnrollmentActivity activity;
    public final ErrorDialog dialog;
    public final ErrorManager.ErrorResponse error;

    public EmailFailureDismissListener(EmailEnrollmentActivity activity, ErrorDialog dialog, ErrorManager.ErrorResponse error) {
        this.activity = activity;
        this.dialog = dialog;
        this.error = error;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        EmailEnrollmentActivity emailActivity = activity;
        Dialog errorDialog = this.dialog;
        ErrorManager.ErrorResponse errorResponse = error;

        errorDialog.dismiss();

        EventLogger logger = EventLogger.getInstance(emailActivity);
        StringBuilder builder = android.support.v4.media.a_2.f("Fail (Code: ");
        // The message part is the response's own message only when androidx.core.app.b_2.i returns
        // false, and null otherwise; logging happens before goToHome.
        ThemeApplier.appendAndLog(builder,
                !androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse.getMessage() : null,
                ")", logger, "Email Enrolment");
        emailActivity.goToHome();
    }
}
