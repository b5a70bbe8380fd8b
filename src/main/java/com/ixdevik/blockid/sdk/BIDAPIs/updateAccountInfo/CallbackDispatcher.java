/*
 * Packs the arguments of one pending follow-up call into seven untyped slots plus a key pair, so
 * one class can serve as the callback for four different asynchronous steps. Each constructor sets
 * kind and fills the slots in its own order. apiResponse switches on kind and casts the slots back
 * before calling the follow-up method, while onIALResponse always unpacks the FIDO2 registration
 * layout. UpdateAccountInfoAPIs uses kind 0 while it fetches server public keys.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.updateAccountInfo;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.DocumentEnrollmentManager;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class CallbackDispatcher implements ApiResponseCallback, BlockIDSDK.IALCallback {

    /**
     * Selects the slot layout: 0 account-info update, 1 removed-accounts handling, 2 FIDO2 key
     * registration, 3 document scan verification. It must match the constructor used, because the
     * casts depend on it.
     */
    public final int kind;
    /**
     * Meaning depends on kind; if a slot is read under the wrong layout, the cast throws
     * ClassCastException when the callback unpacks it.
     */
    public final Object first, second, third, fourth, fifth, sixth, seventh;
    /**
     * Kept outside the slots because all four layouts carry a key pair.
     */
    public final APIKeyPair pair;

    /**
     * Kind 0 layout: first holds the UpdateAccountInfoAPIs instance, second the caller's callback,
     * and third to seventh hold context, device, pushId, provider and tenant.
     */
    public CallbackDispatcher(UpdateAccountInfoAPIs updateAccountInfoAPIs, ApiResponseCallback callback, APIKeyPair apiKeyPair, Context context,
                       HashMap device, String pushId, String provider, BIDTenant tenant) {
        this.kind = 0;

        this.first = updateAccountInfoAPIs;
        this.second = callback;
        this.pair = apiKeyPair;
        this.third = context;
        this.fourth = device;
        this.fifth = pushId;
        this.sixth = provider;
        this.seventh = tenant;
    }

    /**
     * Kind 1 layout; count is an int array, so any update made through it by the callee is visible
     * to everyone holding the same array.
     */
    public CallbackDispatcher(BlockIDSDK blockIDSDK, APIKeyPair pair, BIDOrigin origin, List accounts, List removedIds,
                       int[] count, BlockIDSDK.UserAccountsRemovedCallback callback, List remaining) {
        this.kind = 1;

        this.first = blockIDSDK;
        this.pair = pair;
        this.second = origin;
        this.third = accounts;
        this.fourth = removedIds;
        this.fifth = count;
        this.sixth = callback;
        this.seventh = remaining;
    }

    /**
     * Kind 2 ignores declaration order: first holds ial, second keyType, third context, fourth
     * userName, fifth dns, sixth did and seventh callback. onIALResponse reads the slots back with
     * exactly this mapping.
     */
    public CallbackDispatcher(Context context1, APIKeyPair keyPair, String dns, String did, String ial,
                       FIDO2KeyType keyType, String userName, BlockIDSDK.FIDO2Callback callback) {
        this.kind = 2;

        this.third = context1;
        this.pair = keyPair;
        this.fifth = dns;
        this.sixth = did;
        this.first = ial;
        this.second = keyType;
        this.fourth = userName;
        this.seventh = callback;
    }

    /**
     * Kind 3 layout: tenant goes to seventh, and uniqueId, did and tenantId go to fourth through
     * sixth.
     */
    public CallbackDispatcher(DocumentEnrollmentManager manager, BIDDocumentProvider.IDocumentEnrollmentListener listener,
                       Context context1, APIKeyPair keyPair, BIDTenant tenant, LinkedHashMap uniqueId, String did, String tenantId) {
        this.kind = 3;

        this.first = manager;
        this.second = listener;
        this.third = context1;
        this.pair = keyPair;
        this.seventh = tenant;
        this.fourth = uniqueId;
        this.fifth = did;
        this.sixth = tenantId;
    }

    @Override
    public void apiResponse(boolean isSuccess, String message, ErrorManager.ErrorResponse errorResponse, Object dataModel) {
        switch (this.kind) {
            case 0:
                // For kind 0 the data model is expected to be ServerPublicKeys, and the account
                // update continues in UpdateAccountInfoAPIs.
                UpdateAccountInfoAPIs.forwardPublicKeysFetched(
                        (UpdateAccountInfoAPIs) this.first,
                        (ApiResponseCallback) this.second,
                        this.pair,
                        (Context) this.third,
                        (HashMap) this.fourth,
                        (String) this.fifth,
                        (String) this.sixth,
                        (BIDTenant) this.seventh,
                        isSuccess,
                        message,
                        errorResponse,
                        (ServerPublicKeys) dataModel
                );
                return;
            // For kind 1 the data model is expected to be a BaseAPIResponse.
            case 1:
                ((BlockIDSDK) this.first).getRemovedAccountListResponse(
                        this.pair,
                        (BIDOrigin) this.second,
                        (List) this.third,
                        (List) this.fourth,
                        (int[]) this.fifth,
                        (BlockIDSDK.UserAccountsRemovedCallback) this.sixth,
                        (List) this.seventh,
                        isSuccess,
                        message,
                        errorResponse,
                        (BaseAPIResponse) dataModel
                );
                return;
            // Unpacked in the document-enrollment layout, with a VerifyScanResponse as the data
            // model.
            default:
                ((DocumentEnrollmentManager) this.first).onVerifyScanResult((BIDDocumentProvider.IDocumentEnrollmentListener) this.second,
                        (Context) this.third,
                        this.pair,
                        (BIDTenant) this.seventh,
                        (LinkedHashMap) this.fourth,
                        (String) this.fifth,
                        (String) this.sixth,
                        isSuccess,
                        message,
                        errorResponse,
                        (UserAPI.VerifyScanResponse) dataModel
                );
        }
    }

    @Override
    public void onIALResponse(boolean isSuccess, String message, ErrorManager.ErrorResponse errorResponse) {
        // Reads the slots in the kind-2 layout whatever kind is, forwarding the IAL result to
        // FIDO2 key registration.
        BlockIDSDK.onRegisterFIDO2KeyResult(
                (Context) this.third,
                this.pair,
                (String) this.fifth,
                (String) this.sixth,
                (String) this.first,
                (FIDO2KeyType) this.second,
                (String) this.fourth,
                (BlockIDSDK.FIDO2Callback) this.seventh,
                isSuccess,
                message,
                errorResponse
        );
    }
}
