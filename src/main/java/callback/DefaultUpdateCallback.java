package callback;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;

/**
 * Shared callback for account-info updates sent without caching; the outcome is not acted on.
 */
public enum DefaultUpdateCallback implements BlockIDSDK.UpdateAccountInfoCallback {
    INSTANCE;

    @Override
    public void onUpdateAccountInfo(boolean success, ErrorManager.ErrorResponse errorResponse) {
    }
}
