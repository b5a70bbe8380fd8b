/*
 * Adapts two SDK callback interfaces onto one object whose seven untyped fields are filled by the
 * constructor and cast only when a callback fires. An API response is forwarded, with the fields
 * read as VCS APIs, callback, SD response, key pair, context, request JSON and tenant, to
 * VerifiableCredentialsAPIs.forwardSubmitWithServiceKey. A user-exists check result is forwarded,
 * with the same slots read as a link callback, five strings, an origin and an account, to
 * BlockIDSDK.callOnPreLinkedUserChecked.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.vcs;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import org.json.JSONObject;

public final class VerifiableCredentialCallback implements ApiResponseCallback, BlockIDSDK.CheckUserExistCallback {

    /**
     * Each field's real type depends on which callback method the creator expects to run, so the
     * slot names only describe the API-response use.
     */
    public final Object vcsApis;

    public final Object callback;

    public final Object sdResponse;

    public final Object keyPair;

    public final Object context;

    public final Object requestJson;

    public final Object tenant;

    /**
     * Stores the seven values in argument order without checking them; a wrong type in any slot
     * surfaces as a ClassCastException only when a callback fires.
     */
    public VerifiableCredentialCallback(Object vcsApis, Object callback, Object sdResponse,
                                        Object keyPair, Object context, Object requestJson,
                                        Object tenant) {
        this.vcsApis = vcsApis;
        this.callback = callback;
        this.sdResponse = sdResponse;
        this.keyPair = keyPair;
        this.context = context;
        this.requestJson = requestJson;
        this.tenant = tenant;
    }

    /**
     * Passes the stored values and this response's four arguments unchanged; the result must be a
     * ServicePublicKeyResponse or the cast fails.
     */
    @Override
    public final void apiResponse(boolean apiResultSuccess, String errorMessage, ErrorManager.ErrorResponse error, Object result) {
        VerifiableCredentialsAPIs.forwardSubmitWithServiceKey(
                (VerifiableCredentialsAPIs)vcsApis,
                (ApiResponseCallback)callback,
                (CaaSAPIs.SDResponse)sdResponse,
                (APIKeyPair)keyPair,
                (Context)context,
                (JSONObject)requestJson,
                (BIDTenant)tenant,
                apiResultSuccess,
                errorMessage,
                error,
                (PublicKeyAPIs.ServicePublicKeyResponse)result
        );
    }

    /**
     * Reuses the same slots in the same order with other types: vcsApis as a LinkUserCallback, the
     * next five as Strings, requestJson as BIDOrigin and tenant as BIDAccount.
     */
    @Override
    public final void onCheckUserExistCallback(boolean result) {
        BlockIDSDK.callOnPreLinkedUserChecked(
                (BlockIDSDK.LinkUserCallback)vcsApis,
                (String)callback,
                (String)sdResponse,
                (String)keyPair,
                (String)context,
                (BIDOrigin)requestJson,
                (BIDAccount)tenant,
                result
        );
    }
}
