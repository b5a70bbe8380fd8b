package app.ui.listeners;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;

import java.util.List;
import java.util.Objects;

/**
 * One instance per user being linked. index is that user's position in users.
 */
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
        // Continue only once the last user has been linked
        if (linked && index == users.size() - 1) {
            activity.goHome();
        }
    }
}
