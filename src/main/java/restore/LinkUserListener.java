package restore;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.ui.restore.AccountRestorationActivity;

import java.util.List;

/**
 * One instance per entry of strPara, and position is that entry's index in the list.
 */
public final class LinkUserListener implements BlockIDSDK.LinkUserCallback {
    public final AccountRestorationActivity activity;
    public final int position;
    public final List strPara;

    public LinkUserListener(AccountRestorationActivity accountRestorationActivity, int position, List list) {
        this.activity = accountRestorationActivity;
        this.position = position;
        this.strPara = list;
    }

    @Override // com.ixdevik.blockid.sdk.BlockIDSDK.LinkUserCallback
    public final void onLinkedUser(boolean linked, ErrorManager.ErrorResponse errorResponse) {
        // Continue only once the last entry of the list has been linked; its failure ends the
        // restore with the error dialog, as a failed restoration does.
        if (linked && this.position == this.strPara.size() - 1) {
            this.activity.openRestoreSuccess();
        } else if (this.position == this.strPara.size() - 1) {
            this.activity.restoreInProgress = false;
            this.activity.showErrorDialog(errorResponse != null ? errorResponse.getMessage() : null, this.activity.getRestoreFlowType());
        }
    }
}
