/*
 * Holds the arguments of a pending request as untyped fields. When the service public key arrives,
 * it casts them back and resumes the matching step: VerifiableCredentialsAPIs.requestVcWithPair
 * for kind 0, or BlockIDSDK.onDocuVerifyKeyFetched otherwise. Each constructor fixes the kind and
 * stores its arguments where apiResponse casts them for that kind, so constructors and casts must
 * change together.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.vcs;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BlockIDSDK;

/** Forwards a public key response to one of several targets, chosen by kind. */
public final class CredentialResponseRouter implements ApiResponseCallback {

    /**
     * 0 from the VC constructor, 1 from the BlockIDSDK one; apiResponse sends every non-zero value
     * down the BlockIDSDK path.
     */
    public final int kind;
    public final Object owner;
    public final Object callback;
    /**
     * payload and extra change meaning with kind: an ErrorResponse and an APIKeyPair for kind 0, a
     * String and an SDResponse for kind 1.
     */
    public final Object payload;
    public final Object extra;
    public final Context context;
    /**
     * For kind 0 this carries the full VC URL that requestVcWithPair later requests.
     */
    public final String text;

    public CredentialResponseRouter(VerifiableCredentialsAPIs owner, ApiResponseCallback callback,
                             ErrorManager.ErrorResponse payload, APIKeyPair extra, Context context, String text) {
        this.kind = 0;
        this.owner = owner;
        this.callback = callback;
        this.payload = payload;
        this.extra = extra;
        this.context = context;
        this.text = text;
    }

    public CredentialResponseRouter(BlockIDSDK owner, BlockIDSDK.PollSessionCallback callback, Context context,
                             String text, String payload, CaaSAPIs.SDResponse extra) {
        this.kind = 1;
        this.owner = owner;
        this.callback = callback;
        this.context = context;
        this.text = text;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void apiResponse(boolean isSuccess, String responseMessage, ErrorManager.ErrorResponse errorResponse, Object result) {
        switch (this.kind) {
            case 0:
                // result is cast to ServicePublicKeyResponse; a null result on failure casts
                // cleanly, while a result of another type throws ClassCastException.
                VerifiableCredentialsAPIs.forwardRequestVcWithPair((VerifiableCredentialsAPIs) this.owner, (ApiResponseCallback) this.callback, (ErrorManager.ErrorResponse) this.payload, (APIKeyPair) this.extra, this.context, this.text, isSuccess, responseMessage, errorResponse, (PublicKeyAPIs.ServicePublicKeyResponse) result);
                return;
            default:
                ((BlockIDSDK) this.owner).onDocuVerifyKeyFetched((BlockIDSDK.PollSessionCallback) this.callback, this.context, this.text, (String) this.payload, (CaaSAPIs.SDResponse) this.extra, isSuccess, responseMessage, errorResponse, (PublicKeyAPIs.ServicePublicKeyResponse) result);
                return;
        }
    }
}
