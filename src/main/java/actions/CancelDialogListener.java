package actions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixdevik.kernel.ui.applicationhome.HomeActivity;

/**
 * Positive answer of a two-button dialog; kind 0 is the battery-optimisation prompt of Home,
 * which asks the system to stop optimising the app.
 */
public final class CancelDialogListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Dialog dialog;

    public CancelDialogListener(Object target, Dialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            default: {
                HomeActivity activity = (HomeActivity) target;
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return;
            }
        }
    }
}
