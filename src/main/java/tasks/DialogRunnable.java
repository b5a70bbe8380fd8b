package tasks;

import android.app.Activity;
import android.app.Dialog;

import com.ixdevik.kernel.ui.migration.MigrationActivity;

/**
 * Runs 2 s after the migration success dialog: closes it and returns RESULT_OK to the launcher.
 */
public final class DialogRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Dialog dialog;

    public DialogRunnable(Object target, Dialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        MigrationActivity activity = (MigrationActivity) target;
        dialog.dismiss();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
