/*
 * Resumes account-removal handling when a server public key request answers. It passes the stored
 * callback, tenant, origin, counters and entries to the SDK object's onRemovedAccountsKeysFetched,
 * together with the reply cast to server public keys.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.List;

public final class UserAccountsRemovedResponseCallback implements ApiResponseCallback {
    public final BlockIDSDK sdk;
    public final BlockIDSDK.UserAccountsRemovedCallback callback;
    public final BIDTenant tenant;
    public final BIDOrigin origin;
    /**
     * counters and entries are the caller's own array and list, not copies. Any change made to
     * them after this callback is created, or by the receiving method, is seen by every holder of
     * the same objects.
     */
    public final int[] counters;
    public final List entries;

    public UserAccountsRemovedResponseCallback(BlockIDSDK blockIDSDK, BlockIDSDK.UserAccountsRemovedCallback userAccountsRemovedCallback, BIDTenant tenant, BIDOrigin origin, int[] counters, List entries) {
        this.sdk = blockIDSDK;
        this.callback = userAccountsRemovedCallback;
        this.tenant = tenant;
        this.origin = origin;
        this.counters = counters;
        this.entries = entries;
    }

    @Override // com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        this.sdk.onRemovedAccountsKeysFetched(this.callback, this.tenant, this.origin, this.counters, this.entries, status, message, errorResponse, (ServerPublicKeys) data);
    }
}
