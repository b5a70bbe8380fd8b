/*
 * Routes clicks from several screens through one listener: type picks the action, and target is
 * cast to the class that action needs, so a mismatched pair throws ClassCastException in onClick.
 * Types 0 to 5 cancel a selfie scan, count taps toward a hidden dialog, go back on two screens,
 * deny a consent request or dismiss a dialog. Any other type treats target as an ErrorDialog.
 */
package com.ixdevik.blockid.sdk.selfieRestoreWallet;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreInfoPartOneActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.callbacks.MultiCallbackHandler;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 5 falls to the default case.
     */
    public final int type;
    public final Object target;

    public ClickHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ((LiveIDSelfieScannerActivity) this.target).onCancelClicked();
                return;
            case 1:
                UserNotRegisterActivity userNotRegisterActivity = (UserNotRegisterActivity) this.target;
                // A tap extends the streak only if it comes within 500 ms of the previous one,
                // otherwise the streak restarts at 1; taps at 0, 300, 600, 900 and 1200 ms reach 5
                // on the last.
                if (userNotRegisterActivity.retryCount <= 0 || System.currentTimeMillis() - userNotRegisterActivity.lastTapTime >= 500) {
                    userNotRegisterActivity.retryCount = 1;
                } else {
                    userNotRegisterActivity.retryCount++;
                }
                userNotRegisterActivity.lastTapTime = System.currentTimeMillis();
                // The dialog opens only when the count is exactly 5; further quick taps raise it
                // to 6 and beyond without reopening it.
                if (userNotRegisterActivity.retryCount == 5) {
                    userNotRegisterActivity.configHolder = new config.ConfigHolder(userNotRegisterActivity, userNotRegisterActivity.getString(R.string.secure_area), new MultiCallbackHandler(userNotRegisterActivity, 12));
                    // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT; the copied
                    // attributes are applied to the dialog's window after show().
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(userNotRegisterActivity.configHolder.getWindow().getAttributes());
                    layoutParams.width = -1;
                    layoutParams.height = -2;
                    userNotRegisterActivity.configHolder.setCancelable(true);
                    userNotRegisterActivity.configHolder.show();
                    userNotRegisterActivity.configHolder.getWindow().setAttributes(layoutParams);
                    return;
                }
                return;
            case 2:
                RestoreInfoPartOneActivity restoreInfoPartOneActivity = (RestoreInfoPartOneActivity) this.target;
                restoreInfoPartOneActivity.onBackPressed();
                return;
            case 3:
                SimSelectionActivity simSelectionActivity = (SimSelectionActivity) this.target;
                simSelectionActivity.onBackPressed();
                return;
            case 4:
                UserConsentActivity userConsentActivity = (UserConsentActivity) this.target;
                userConsentActivity.denyRequest();
                return;
            case 5:
                ((Dialog) this.target).dismiss();
                return;
            default:
                ErrorDialog errorDialog = (ErrorDialog) this.target;
                // Reports the positive button, -1 in DialogInterface, to the dialog's listener
                // before closing it.
                errorDialog.onClickListener.onClick(errorDialog, -1);
                errorDialog.dismiss();
                return;
        }
    }
}
