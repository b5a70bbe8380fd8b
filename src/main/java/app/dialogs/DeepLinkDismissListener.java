/*
 * Runs one of three follow-ups when a dialog on host closes, chosen by action. Code 0 redisplays
 * UserNotRegisterActivity content. Code 1 dismisses AuthenticatorActivity's helper dialog and
 * closes its flow. Any other value cancels ScanQRCodeActivity. The DialogInterface argument is
 * ignored.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import app.push.BaseActivity;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;

/**
 * Dismiss listener for activity dialogs; {@code action} selects the behaviour.
 */
public final class DeepLinkDismissListener implements DialogInterface.OnDismissListener {

    public final int action;

    public final BaseActivity host;

    public DeepLinkDismissListener(BaseActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onDismiss(DialogInterface info) {
        switch (action) {
            case 0: {
                UserNotRegisterActivity activity = (UserNotRegisterActivity) host;
                int FLAG_NONE = UserNotRegisterActivity.FLAG_NONE;
                activity.showContent();
                return;
            }
            case 1: {
                AuthenticatorActivity activity = (AuthenticatorActivity) host;
                // The helper dialog is closed before closeFlow so it does not outlive the flow.
                activity.alertDialogHelper.dismiss();
                activity.closeFlow();
                return;
            }
            default: {
                Activity activity = (ScanQRCodeActivity) host;
                int NO_TAG = ScanQRCodeActivity.NO_TAG;
                // The static deep link is cleared so later screens do not act on the same URL; the
                // caller then gets RESULT_CANCELED.
                DeepLinkActivity.deepLinkUrl = null;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
        }
    }
}
