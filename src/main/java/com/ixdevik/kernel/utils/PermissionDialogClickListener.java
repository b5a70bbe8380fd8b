/*
 * Click handler for the OK button of the dialog built in
 * PermissionUtils.handlePermissionResults(). It captures that dialog, the rationale flag, the
 * Activity, the request code and the permission list. On click it dismisses the dialog and either
 * sends the user to app settings or asks for the permissions again.
 */
package com.ixdevik.kernel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class PermissionDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final boolean shouldShowRationale;
    public final Activity activity;
    public final int requestCode;
    public final String[] permissions;

    public PermissionDialogClickListener(Dialog dialog, boolean shouldShowRationale, Activity activity,
                                         int requestCode, String[] permissions) {
        this.dialog = dialog;
        this.shouldShowRationale = shouldShowRationale;
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        boolean shouldShowRationale = this.shouldShowRationale;
        Activity activity = this.activity;
        int requestCode = this.requestCode;
        String[] permissions = this.permissions;
        dialog.dismiss();
        // A false rationale flag, read right after the denial, means the system will not show the
        // request prompt again, so the app settings screen is the only route left.
        if (!shouldShowRationale) {
            PermissionUtils.openAppSettings(activity);
        } else {
            // Re-requests the same permissions with the original request code, so the result comes
            // back through the same onRequestPermissionsResult path.
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
