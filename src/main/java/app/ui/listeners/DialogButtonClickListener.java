/*
 * Handles a button press on an ErrorDialog, with the action code choosing between the data
 * transfer screen (0) and the credential detail screen (any other value). The which argument is
 * ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.push.BaseActivity;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VCDetailActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.util.Objects;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BaseActivity owner;
    public final ErrorDialog dialog;

    public DialogButtonClickListener(BaseActivity owner, ErrorDialog dialog, int action) {
        this.action = action;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0: {
                VIDToBIDDataTransferActivity activity = (VIDToBIDDataTransferActivity) owner;
                Objects.requireNonNull(activity);
                // Clears the static restoreStarted flag, which outlives this activity instance,
                // before the task is replaced.
                VIDToBIDDataTransferActivity.restoreStarted = false;
                dialog.dismiss();
                // Return to login in a fresh task
                Intent intent = new Intent(activity, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK starts login as the root of a fresh task, and
                // finishAffinity closes the activities of the current one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finishAffinity();
                break;
            }
            default: {
                VCDetailActivity activity = (VCDetailActivity) owner;
                // The delete icon is made clickable again before the dialog closes.
                activity.deleteIcon.setClickable(true);
                dialog.dismiss();
                break;
            }
        }
    }
}
