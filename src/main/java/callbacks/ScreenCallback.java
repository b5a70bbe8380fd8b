package callbacks;

import android.content.Intent;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccBackupActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.dialogs.DismissRouter;
import resources.ResourceHelper;

/**
 * Tenant registration answer; kind 9 is the register button of UserNotRegisterActivity: on
 * success the new wallet's recovery phrase is shown (AccBackupActivity, registration workflow),
 * whose continue commits the wallet; on failure an error is shown and, once it is closed, the
 * register screen again.
 */
public final class ScreenCallback implements BlockIDSDK.TenantCallback {
    public final Object target;
    public final int kind;

    public ScreenCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onTenantResponse(boolean success, ErrorManager.ErrorResponse error, BIDTenant tenant) {
        UserNotRegisterActivity activity = (UserNotRegisterActivity) target;
        if (!success) {
            ErrorDialog errorDialog = new ErrorDialog(activity);
            if (error != null && error.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                errorDialog.showError(ResourceHelper.getDrawable(activity, R.drawable.overlay_no_internet), activity.getString(R.string.label_your_are_offline),
                        activity.getString(R.string.label_please_check_your_internet_connection), new DismissRouter(activity, 0));
            } else {
                errorDialog.showError(ResourceHelper.getDrawable(activity, R.drawable.overlay_general_network), activity.getString(R.string.label_error),
                        error != null ? error.getMessage() : null, new DismissRouter(activity, 0));
            }
            return;
        }
        Intent intent = new Intent(activity, AccBackupActivity.class);
        intent.putExtra("K_FLOW", AccBackupActivity.WORKFLOW_TYPE.REGISTRATION);
        activity.startActivity(intent);
        activity.animateForward();
    }
}
