package listeners;

import android.view.View;

import app.dialogs.DismissDialogListener;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * Click handler; kind 3 is the cancel button of the e-passport chip scan, which asks whether to
 * stop reading the chip (yes: DismissDialogListener kind 3 goes on without the chip data).
 */
public final class DeviceAuthClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public DeviceAuthClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            default: {
                EPassportScanningActivity activity = (EPassportScanningActivity) target;
                ErrorDialog errorDialog = new ErrorDialog(activity);
                errorDialog.showFullError(null,
                        activity.getString(R.string.label_warning),
                        activity.getString(R.string.label_do_you_want_to_cancel_rfid),
                        activity.getString(R.string.label_yes),
                        activity.getString(R.string.label_no),
                        new passport.DismissDialogListener(errorDialog),
                        new DismissDialogListener(activity, errorDialog, 3));
                return;
            }
        }
    }
}
