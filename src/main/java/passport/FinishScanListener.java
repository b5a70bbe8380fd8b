/*
 * Dialog button listener that, for any button, dismisses its ErrorDialog and then finishes the
 * EPassportScanningActivity, closing the scanning screen. The passed dialog interface and button
 * id are unused.
 */
package passport;

import android.content.DialogInterface;

import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

public final class FinishScanListener implements DialogInterface.OnClickListener {

    public final EPassportScanningActivity activity;
    public final ErrorDialog dialog;

    public FinishScanListener(EPassportScanningActivity activity, ErrorDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
