/*
 * Holds the captured arguments of a multi-step call as untyped fields. On response it resumes one
 * of three steps chosen by kind: kind 0 calls VerifiableCredentialsAPIs.forwardFetchPublicKey
 * after service discovery. Kind 1 calls BlockIDSDK.restoreWalletWithLiveIDStep with tenant info,
 * and any other kind calls BlockIDSDK.onCheckIfADRequiredResult with server public keys. Field
 * meanings depend on kind, so whoever builds a router must place each value where apiResponse
 * casts it for that kind.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.vcs;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;

import org.json.JSONObject;

/** Forwards a response to one of several targets, chosen by kind. */
public final class WalletResponseRouter implements ApiResponseCallback {

    public final int kind;
    public final Object owner;
    public final Object callback;
    public final Object tenant;
    public final Object pair;
    public final Object extra;
    public final Object context;

    /**
     * Argument order differs from field order; resolveIssuer passes the key pair, context, VC JSON
     * and tenant with kind 0, and for other kinds than 0 and 1, pair, context, extra and tenant
     * must all be Strings.
     */
    public WalletResponseRouter(Object owner, Object callback, Object pair, Object context, Object extra,
                                Object tenant, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
        this.pair = pair;
        this.context = context;
        this.extra = extra;
        this.tenant = tenant;
    }

    /**
     * Typed form that always sets kind 1 for the wallet restore step.
     */
    public WalletResponseRouter(BlockIDSDK owner, BlockIDSDK.RestoreWalletWithLiveIDCallback callback,
                         BIDTenant tenant, BIDWallet pair, String extra, Context context) {
        this.kind = 1;
        this.owner = owner;
        this.callback = callback;
        this.tenant = tenant;
        this.pair = pair;
        this.extra = extra;
        this.context = context;
    }

    @Override
    public final void apiResponse(boolean isSuccess, String responseMessage, ErrorManager.ErrorResponse errorResponse, Object result) {
        // A field holding the wrong type throws ClassCastException here, not at construction.
        switch (this.kind) {
            case 0:
                VerifiableCredentialsAPIs.forwardFetchPublicKey((VerifiableCredentialsAPIs) this.owner, (ApiResponseCallback) this.callback, (APIKeyPair) this.pair, (Context) this.context, (JSONObject) this.extra, (BIDTenant) this.tenant, isSuccess, responseMessage, errorResponse, (CaaSAPIs.SDResponse) result);
                return;
            case 1:
                BlockIDSDK.restoreWalletWithLiveIDStep((BlockIDSDK) this.owner, (BlockIDSDK.RestoreWalletWithLiveIDCallback) this.callback, (BIDTenant) this.tenant, (BIDWallet) this.pair, (String) this.extra, (Context) this.context, isSuccess, responseMessage, errorResponse, (TenantInfoApi.FetchTenantInfoResponse) result);
                return;
            default:
                // result is cast to ServerPublicKeys; every kind except 0 and 1 reaches this
                // branch.
                BlockIDSDK.onCheckIfADRequiredResult((BlockIDSDK) this.owner, (BlockIDSDK.IADValidationCallback) this.callback, (String) this.pair, (String) this.context, (String) this.extra, (String) this.tenant, isSuccess, responseMessage, errorResponse, (ServerPublicKeys) result);
                return;
        }
    }
}
