/*
 * Receives the result of linking one user during a data transfer, with index giving that user's
 * position in users. With three users, the callbacks for indexes 0 and 1 do nothing whatever their
 * result, and only index 2 decides between going home and showing the error.
 */
package app.ui.listeners;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import java.util.List;
import java.util.Objects;

public final class LinkedUserListener implements BlockIDSDK.LinkUserCallback {
    public final VIDToBIDDataTransferActivity activity;
    public final int index;
    public final List users;

    public LinkedUserListener(VIDToBIDDataTransferActivity activity, int index, List users) {
        this.activity = activity;
        this.index = index;
        this.users = users;
    }

    @Override
    public final void onLinkedUser(boolean linked, ErrorManager.ErrorResponse errorResponse) {
        VIDToBIDDataTransferActivity activity = this.activity;
        int index = this.index;
        List users = this.users;
        Objects.requireNonNull(activity);
        // Continue only once the last user has been linked; its failure ends the transfer with the
        // error, as a failed restoration does.
        if (linked && index == users.size() - 1) {
            activity.goHome();
        } else if (index == users.size() - 1) {
            // A null errorResponse yields a null message and code 0, so a failed last link with no
            // response passes 0 and null to the restoration-failed message.
            String message = errorResponse != null ? errorResponse.getMessage() : null;
            activity.showError(message, ResetSDKMessages.RESTORATION_FAILED_DURING_DATA_TRANSFER.getMessage(errorResponse != null ? errorResponse.getCode() : 0, message));
        }
    }
}
