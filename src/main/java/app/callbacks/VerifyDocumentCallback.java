/*
 * Carries the values of a document request across one API call, then forwards them with the reply
 * according to kind. Kind 0 goes to the static document verification step. Kind 1 goes to the SDK
 * object's handling of a service public key for a document session. Each constructor sets kind
 * itself, so an instance built through either constructor always has a field layout that matches
 * its branch.
 */
package app.callbacks;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.LinkedHashMap;

public final class VerifyDocumentCallback implements ApiResponseCallback {
    // 0 forwards document verification, any other value forwards the document session
    public final int kind;
    public final BlockIDSDK sdk;
    /**
     * The four Object fields change meaning with kind. For 0 they hold the listener, a String, a
     * String array and a map. For 1 they hold a session callback, a Context, a tenant and an
     * SDResponse.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final String firstText;
    public final String secondText;

    public VerifyDocumentCallback(BlockIDSDK blockIDSDK, BlockIDSDK.IVerifyDocumentListener verifyDocumentListener, String firstText, String[] values, LinkedHashMap linkedHashMap, String secondText, String text) {
        this.kind = 0;
        this.sdk = blockIDSDK;
        this.first = verifyDocumentListener;
        this.firstText = firstText;
        this.third = values;
        this.fourth = linkedHashMap;
        this.secondText = secondText;
        // The last constructor argument goes into second rather than a String field, because
        // firstText and secondText already hold the other two texts.
        this.second = text;
    }

    @Override // com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        switch (this.kind) {
            case 0:
                BlockIDSDK.verifyDocumentStep(this.sdk, (BlockIDSDK.IVerifyDocumentListener) this.first, this.firstText, (String[]) this.third, (LinkedHashMap) this.fourth, this.secondText, (String) this.second, status, message, errorResponse, (CaaSAPIs.SDResponse) data);
                return;
            default:
                // Here fourth is the SDResponse given at construction, while data is the new
                // reply, cast to a service public key response.
                this.sdk.onServicePublicKeyForDocumentSession((BlockIDSDK.DocumentSessionCallback) this.first, (Context) this.second, (BIDTenant) this.third, (CaaSAPIs.SDResponse) this.fourth, this.firstText, this.secondText, status, message, errorResponse, (PublicKeyAPIs.ServicePublicKeyResponse) data);
                return;
        }
    }

    public VerifyDocumentCallback(BlockIDSDK blockIDSDK, BlockIDSDK.DocumentSessionCallback documentSessionCallback, Context context, BIDTenant tenant, CaaSAPIs.SDResponse sdResponse, String firstText, String secondText) {
        this.kind = 1;
        this.sdk = blockIDSDK;
        this.first = documentSessionCallback;
        this.second = context;
        this.third = tenant;
        this.fourth = sdResponse;
        this.firstText = firstText;
        this.secondText = secondText;
    }
}
