/*
 * A single click listener whose integer kind, fixed at construction, picks both the type the
 * target is cast to and the action. Kinds 0 and 2 press back on an activity. Kinds 1 and the
 * default close a dialog after first calling its own stored listener. Kind 3 only null-checks the
 * adapter's host. Kind 4 saves a screenshot or asks for permissions first, and kind 5 moves from
 * SIM verification to SIM selection.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.ixdevik.kernel.ui.menu.MenuActivity;
import com.ixdevik.kernel.ui.onboradingscreen.internal.OnboardingPagerAdapter;
import com.ixdevik.kernel.ui.onboradingscreen.internal.OnboardingPageFragment;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.MnemonicPhraseActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;

import app.ui.listeners.DataTransferErrorDialog;

import java.util.Objects;

public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int clickKind;
    @Override
    public final void onClick(View view) {
        // clickKind selects what the target object is
        switch (this.clickKind) {
            case 0:
                 {
                    NotificationActivity activity = (NotificationActivity) this.target;
                    int initialValue = NotificationActivity.initialValue;
                    activity.onBackPressed();
                    return;
                }
            case 1:
                 {
                    DataTransferErrorDialog dialog = (DataTransferErrorDialog) this.target;
                    // The dialog's stored dismiss listener is called by hand with the dialog
                    // before dismiss, so that listener must not be null.
                    dialog.onDismissListener.onDismiss(dialog);
                    dialog.dismiss();
                    return;
                }
            case 2:
                 {
                    MenuActivity activity = (MenuActivity) this.target;
                    int initialValue = MenuActivity.INITIAL_VALUE;
                    activity.onBackPressed();
                    return;
                }
            case 3:
                 {
                    // Both casts must hold and the host must be non-null, or this throws; no other
                    // work is done on this click.
                    Objects.requireNonNull(((OnboardingPagerAdapter) ((OnboardingPageFragment) this.target).adapter).host);
                    return;
                }
            case 4:
                 {
                    MnemonicPhraseActivity activity = (MnemonicPhraseActivity) this.target;
                    // Below API level 30 (Build.VERSION_CODES.R), any missing permission is
                    // requested with code 1510 and nothing is saved on this click. On API 30 and
                    // above, or when all permissions are already granted, the screenshot is saved
                    // right away.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !PermissionUtils.hasPermissions(activity.permissions, activity)) {
                        activity.requestPermissions(activity.permissions, 1510);
                        return;
                    } else {
                        activity.saveScreenshot();
                        return;
                    }
                }
            case 5:
                 {
                    SimVerificationActivity activity = (SimVerificationActivity) this.target;
                    String documentId = SimVerificationActivity.documentId;
                    Objects.requireNonNull(activity);
                    Intent intent = new Intent(activity, SimSelectionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // All extras from the verification screen's intent are copied, so the
                    // selection screen starts with the same extras.
                    intent.putExtras(activity.getIntent().getExtras());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                    // The verification screen finishes after starting the selection screen, so
                    // back from selection does not return to it.
                    activity.finish();
                    return;
                }
            default:
                 {
                    ErrorDialog dialog = (ErrorDialog) this.target;
                    // The dialog's click listener is called with -1,
                    // DialogInterface.BUTTON_POSITIVE, as if that button were pressed, and the
                    // dialog is then dismissed.
                    dialog.onClickListener.onClick(dialog, -1);
                    dialog.dismiss();
                    return;
                }
        }
    }

    /**
     * The target comes before the kind here, the reverse of the field order.
     */
    public ViewClickListener(Object target, int clickKind) {
        this.clickKind = clickKind;
        this.target = target;
    }
}
