/*
 * Static permission helpers. hasPermissions() and allGranted() check grant state.
 * handlePermissionResults() reacts to a denial by showing a non-cancelable dialog whose OK button
 * goes through PermissionDialogClickListener, either to re-request or to openAppSettings().
 */
package com.ixdevik.kernel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.ixdevik.kernel.blockid.R;

public final class PermissionUtils {

    public static boolean hasPermissions(String[] permissions, Activity activity) {
        boolean allPermissionGranted = true;
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissionGranted = false;
                break;
            }
        }
        return allPermissionGranted;
    }

    public static boolean handlePermissionResults(int requestCode, int[] grantResults,
                                                  String[] permissions, Activity activity) {
        boolean permissionStatus = true;
        // Treats permissions and grantResults as parallel arrays from the same request; an empty
        // grantResults returns true.
        for (int i = 0; i < grantResults.length; i++) {
            // Read before the result is checked, so the flag reflects the state right after this
            // denial.
            boolean shouldShowRationale = activity.shouldShowRequestPermissionRationale(permissions[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                permissionStatus = false;
                final Dialog dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_permission);
                AppCompatButton btnDeny = dialog.findViewById(R.id.btn_permission_dialog_cancel);
                // Deny only closes the dialog; nothing is requested again.
                btnDeny.setOnClickListener(view -> dialog.dismiss());
                AppCompatButton btnOk = dialog.findViewById(R.id.btn_permission_dialog_ok);
                btnOk.setOnClickListener(new PermissionDialogClickListener(dialog, shouldShowRationale, activity, requestCode, permissions));
                dialog.show();
                // Only the first denied permission produces a dialog, and later entries are not
                // examined. Example: results {GRANTED, DENIED, DENIED} show one dialog and return
                // false.
                break;
            }
        }
        return permissionStatus;
    }

    public static void openAppSettings(Activity activity) {
        Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings screen at this app's own details page.
        Uri uri = Uri.fromParts("package",
                activity.getPackageName(), null);
        myIntent.setData(uri);
        activity.startActivity(myIntent);
    }

    public static boolean allGranted(int[] grantResults) {
        boolean isAllPermissionGranted = true;
        // Same all-or-nothing rule as hasPermissions(), applied to a result array; an empty array
        // returns true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllPermissionGranted = false;
                break;
            }
        }
        return isAllPermissionGranted;
    }
}
