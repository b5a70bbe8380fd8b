/*
 * Dialog dismiss handler whose action is chosen by kind. Kind 0 dismisses the ErrorDialog held as
 * target. Any other kind treats target as a ScanQRCodeActivity and closes it with a cancelled
 * result, so target must match kind or the cast fails.
 */
package listeners;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    public ActivityDismissListener(Object target, int kindId) {
        this.kind = kindId;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0 -> {
                ErrorDialog errorDialog = (ErrorDialog) target;
                errorDialog.dismiss();
            }
            default -> {
                ScanQRCodeActivity activity = (ScanQRCodeActivity) target;
                // The stored deep link is cleared and home opened only when the intent carries
                // non-null magic link data.
                if (activity.getIntent().hasExtra("K_MAGIC_LINK_DATA") && activity.getIntent().getStringExtra("K_MAGIC_LINK_DATA") != null) {
                    DeepLinkActivity.deepLinkUrl = null;
                    activity.openHome();
                }
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }
}
