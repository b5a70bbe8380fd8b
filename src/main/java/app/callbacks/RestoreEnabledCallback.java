/*
 * Passes the answer to whether wallet restore is enabled on to the restore options screen, on that
 * screen's UI thread whatever thread delivers the answer.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.ui.restore.RestoreOptionsActivity;

/**
 * Answer to the restore-enabled check; the options are shown on the main thread.
 */
public final class RestoreEnabledCallback implements BlockIDSDK.RestoreWalletEnabledCallback {
    public final int kind;
    public final Object target;

    public RestoreEnabledCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onRestoreWalletEnabled(boolean status) {
        // target must be a RestoreOptionsActivity, or this cast throws ClassCastException.
        RestoreOptionsActivity activity = (RestoreOptionsActivity) target;
        activity.runOnUiThread(() -> RestoreOptionsActivity.showOptions(activity, status));
    }
}
