/*
 * Routes a dialog's dismissal back to the activity that showed it. An integer kind, fixed at
 * construction, decides which activity type the owner is cast to and what runs afterward. Every
 * branch dismisses the stored dialog and then updates the owner: it clears a busy flag, finishes
 * the screen, picks a login path, cancels a migration or goes home. The owner and the dialog must
 * match the kind, because each branch casts both and a mismatch throws ClassCastException when the
 * dialog closes.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.x0_2;

import app.push.BaseActivity;
import branding.BrandingConfig;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.enrolldl.DLInformationActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.migration.MigrationActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity;
import com.ixdevik.kernel.utils.EnrollmentDialog;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.util.Objects;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final BaseActivity owner;
    /**
     * Kind 0 expects MyIdentityActivity with an EnrollmentDialog, 1 a DLInformationActivity, 2 a
     * LoginActivity and 3 a MigrationActivity, and any other value a
     * VerifiableCredentialsActivity; every kind except 0 expects an ErrorDialog.
     */
    public final int listenerKind;
    public final Dialog dialog;
    @Override
    public final void onDismiss(DialogInterface di) {
        // listenerKind selects which activity owns the dismissed dialog
        switch (this.listenerKind) {
            // kind 0 clears action_in_progress after the enrollment dialog closes, so the identity
            // screen accepts the next action
            case 0:
                 {
                    MyIdentityActivity activity = (MyIdentityActivity) this.owner;
                    Dialog enrollmentDialog = (EnrollmentDialog) this.dialog;
                    int defaultValue = MyIdentityActivity.DEFAULT_VALUE;
                    Objects.requireNonNull(activity);
                    enrollmentDialog.dismiss();
                    activity.action_in_progress = false;
                    return;
                }
            // Kind 1 leaves the information screen after the error: finish is called first, then
            // animateBack on the same owner.
            case 1:
                 {
                    DLInformationActivity activity = (DLInformationActivity) this.owner;
                    Dialog errorDialog = (ErrorDialog) this.dialog;
                    int initialValue = DLInformationActivity.DEFAULT_FLAG;
                    Objects.requireNonNull(activity);
                    errorDialog.dismiss();
                    activity.finish();
                    activity.animateBack();
                    return;
                }
            case 2:
                 {
                    LoginActivity activity = (LoginActivity) this.owner;
                    Dialog errorDialog = (ErrorDialog) this.dialog;
                    int defaultValue = LoginActivity.DEFAULT_VALUE;
                    Objects.requireNonNull(activity);
                    // The static deep link URL is cleared before a path is chosen, so a later read
                    // of it sees no pending link.
                    DeepLinkActivity.deepLinkUrl = null;
                    errorDialog.dismiss();
                    // The magic link screen is shown only when branding makes it mandatory and
                    // x0_2.g() returns null. For example, mandatory with a non-null result still
                    // goes to proceedToLogin.
                    if (!BrandingConfig.current.appConstants.isMagicLinkMandatory() || x0_2.g() != null) {
                        activity.proceedToLogin();
                    } else {
                        activity.showMagicLinkLogin();
                    }
                    // Passing 0 for both the enter and exit animation turns off the transition
                    // after either path.
                    activity.overridePendingTransition(0, 0);
                    return;
                }
            case 3:
                 {
                    MigrationActivity activity = (MigrationActivity) this.owner;
                    Dialog errorDialog = (ErrorDialog) this.dialog;
                    int initialValue = MigrationActivity.INITIAL_VALUE;
                    Objects.requireNonNull(activity);
                    errorDialog.dismiss();
                    // With the flag off, the migration screen stays open after the error. With it
                    // on, the caller receives RESULT_CANCELED and the screen closes.
                    if (activity.isBlockIdDataMigration) {
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                    return;
                }
            // Every kind other than 0 to 3 lands here, so a wrong kind value ends up casting the
            // owner to VerifiableCredentialsActivity.
            default:
                 {
                    VerifiableCredentialsActivity activity = (VerifiableCredentialsActivity) this.owner;
                    Dialog errorDialog = (ErrorDialog) this.dialog;
                    int defaultValue = VerifiableCredentialsActivity.DEFAULT_VALUE;
                    Objects.requireNonNull(activity);
                    errorDialog.dismiss();
                    activity.goHome();
                    return;
                }
        }
    }

    /**
     * The arguments come in the order owner, dialog, kind, which differs from the field order, so
     * callers pass the kind last.
     */
    public ActivityDismissListener(BaseActivity owner, Dialog dialog, int listenerKind) {
        this.listenerKind = listenerKind;
        this.owner = owner;
        this.dialog = dialog;
    }
}
