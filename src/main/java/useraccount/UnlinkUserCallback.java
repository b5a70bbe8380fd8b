/*
 * Adapts the generic API response callback to the unlink flow. The account and the caller's
 * UnlinkAccountCallback, captured at construction, are handed with the outcome to
 * BlockIDSDK.onUnlinkUserResult.
 */
package useraccount;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

/**
 * Passes the unlink-user response on to the SDK with the account and the caller's callback.
 */
public final class UnlinkUserCallback implements ApiResponseCallback {
    /**
     * Stored but never read by apiResponse, so every kind is handled the same way.
     */
    public final int kind;
    public final BIDLinkedAccount account;
    public final BlockIDSDK.UnlinkAccountCallback callback;

    public UnlinkUserCallback(BIDLinkedAccount account, BlockIDSDK.UnlinkAccountCallback callback, int kind) {
        this.kind = kind;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        // Only status and errorResponse are forwarded; the server's message and data are dropped
        // here.
        BlockIDSDK.onUnlinkUserResult(this.account, this.callback, errorResponse, status);
    }
}
