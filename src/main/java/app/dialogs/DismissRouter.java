/*
 * Picks one of three reactions to a dialog closing by action. Code 0 redisplays
 * UserNotRegisterActivity content. Code 1 treats target as an ErrorDialog and dismisses it. Any
 * other value moves EPassportScanningActivity to its details screen. Target is typed Object, so it
 * must match the class the chosen branch casts to.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

/**
 * Dismiss listener whose behaviour is selected by {@code action}.
 */
public final class DismissRouter implements DialogInterface.OnDismissListener {

    public final int action;

    public final Object target;

    public DismissRouter(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (action) {
            case 0: {
                UserNotRegisterActivity activity = (UserNotRegisterActivity) this.target;
                int FLAG_NONE = UserNotRegisterActivity.FLAG_NONE;
                activity.showContent();
                return;
            }
            case 1: {
                ErrorDialog dialog = (ErrorDialog) this.target;
                boolean fetchingTenantInfo = UserHomeFragment.fetchingTenantInfo;
                // Dismisses target itself, which may be the dialog that fired this callback; the
                // dialogInterface argument is not used.
                dialog.dismiss();
                return;
            }
            default: {
                EPassportScanningActivity activity = (EPassportScanningActivity) this.target;
                int DEFAULT_VALUE = EPassportScanningActivity.DEFAULT_VALUE;
                // This route goes to details without any of the RFID cleanup done elsewhere.
                activity.navigateToDetails();
                return;
            }
        }
    }
}
