/*
 * Adapts two kinds of asynchronous result to their handlers, with fields holding the context each
 * handler needs. A face comparison result goes to DocumentEnrollmentManager.handleFaceComparison
 * with the stored listener and document, and an API response goes to
 * FIDO2NativeHelper.invokeWalletCreation with the stored callback and DID.
 */
package com.ixdevik.blockid.sdk.document;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;

import org.json.JSONObject;

public final class FaceEnrollmentCallback implements BIDAuthProvider.IFaceComparisonListener, ApiResponseCallback {
    /**
     * Typed as Object because, like payload, it holds a different type depending on which
     * constructor built the object.
     */
    public final Object listener;
    public final Object payload;
    public final Context context;
    public final BIDTenant tenant;
    public final APIKeyPair keyPair;

    public FaceEnrollmentCallback(ApiResponseCallback callback, APIKeyPair keyPair, String did, Context context, BIDTenant tenant) {
        this.listener = callback;
        this.keyPair = keyPair;
        this.payload = did;
        this.context = context;
        this.tenant = tenant;
    }

    public FaceEnrollmentCallback(BIDDocumentProvider.IDocumentEnrollmentListener listener, JSONObject document, Context context, BIDTenant tenant, APIKeyPair keyPair) {
        this.listener = listener;
        this.payload = document;
        this.context = context;
        this.tenant = tenant;
        this.keyPair = keyPair;
    }

    @Override
    public void onFaceCompareResult(boolean result, ErrorManager.ErrorResponse error) {
        // Valid only for objects built with the document constructor; otherwise the casts throw
        // ClassCastException.
        DocumentEnrollmentManager.handleFaceComparison((BIDDocumentProvider.IDocumentEnrollmentListener) this.listener, (JSONObject) this.payload, this.context, this.tenant, this.keyPair, result, error);
    }

    @Override
    public void apiResponse(boolean result, String msg, ErrorManager.ErrorResponse error, Object obj) {
        // Valid only for objects built with the DID constructor; obj must be a ServerPublicKeys or
        // null.
        FIDO2NativeHelper.invokeWalletCreation((ApiResponseCallback) this.listener , this.keyPair, (String) this.payload, context, this.tenant, result, msg, error, (ServerPublicKeys) obj);
    }
}
