/*
 * Wraps one of two FIDO2-related continuations, chosen by constructor, and forwards its result
 * with the stored list and position. Built from a FIDO2 callback, a key type and a linked account,
 * it handles onResult by passing these to the registration dispatcher. Built from the SDK object,
 * a fetch callback and a tenant, it handles apiResponse by passing these, with the server public
 * keys, to the accounts-info notifier.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;

import java.util.List;

public final class Fido2AccountCallback implements FIDO2NativeHelper.ResultCallback, ApiResponseCallback {
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * items and position are passed on unchanged. The list is the caller's own object rather than
     * a copy, so a change made by either side is visible to the other.
     */
    public final List items;
    public final int position;

    public Fido2AccountCallback(BlockIDSDK.FIDO2Callback fido2Callback, FIDO2KeyType keyType, BIDLinkedAccount linkedAccount, List items, int position) {
        this.first = fido2Callback;
        this.second = keyType;
        this.third = linkedAccount;
        this.items = items;
        this.position = position;
    }

    public Fido2AccountCallback(BlockIDSDK blockIDSDK, BlockIDSDK.FetchUserAccountsInfoCallback fetchCallback, List items, int position, BIDTenant tenant) {
        this.first = blockIDSDK;
        this.second = fetchCallback;
        this.items = items;
        this.position = position;
        this.third = tenant;
    }

    @Override // com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper.ResultCallback
    public final void onResult(boolean status, String message, ErrorManager.ErrorResponse errorResponse) {
        BlockIDSDK.dispatchFIDO2Registration((BlockIDSDK.FIDO2Callback) this.first, (FIDO2KeyType) this.second, (BIDLinkedAccount) this.third, this.items, this.position, status, message, errorResponse);
    }

    @Override // com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        BlockIDSDK.notifyFetchUserAccountsInfo((BlockIDSDK) this.first, (BlockIDSDK.FetchUserAccountsInfoCallback) this.second, this.items, this.position, (BIDTenant) this.third, status, message, errorResponse, (ServerPublicKeys) data);
    }
}
