/*
 * Handles the HTTP result of fetching a verifiable credential. A failure becomes an ErrorResponse
 * reported to callback. On success, the response's publicKey, the key pair's private key and data
 * go to b_2.b().d, and its string result is reported; when that result is empty, K_DECRYPTION is
 * reported instead.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.vcs;

import android.text.TextUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

import errors.ApiError;
import listener.HttpCallback;

class DecryptingCallback implements HttpCallback<VerifiableCredentialsAPIs.VCResponse> {

    public final APIKeyPair keyPair;
    public final ApiResponseCallback callback;
    public final VerifiableCredentialsAPIs owner;

    public DecryptingCallback(VerifiableCredentialsAPIs verifiableCredentialsAPIs, APIKeyPair tempKeyPair, ApiResponseCallback callback) {
        this.owner = verifiableCredentialsAPIs;
        keyPair = tempKeyPair;
        this.callback = callback;
    }

    @Override
    public void onError(ApiError error) {

        // With an error body, the message is that body's JSON "message" value, which may be null;
        // without one, the exception message is used.
        final ErrorManager.ErrorResponse response = new ErrorManager.ErrorResponse(error.errorCode, error.errorBody != null ?
                VerifiableCredentialsAPIs.forwardExtractMessage(owner, error.errorBody) : error.getMessage());
        callback.apiResponse(false, error.getMessage(), response, null);
    }

    @Override
    public void onResponse(VerifiableCredentialsAPIs.VCResponse payload) {

        final String decryptedData = com.bumptech.glide.manager.b_2.b().d(payload.publicKey, keyPair.privateKey(), payload.data);
        // TextUtils.isEmpty treats both null and "" as a failed result.
        if (TextUtils.isEmpty(decryptedData)) {
            callback.apiResponse(false, ErrorManager.CustomErrors.K_DECRYPTION.getMessage(), new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_DECRYPTION.getCode(), ErrorManager.CustomErrors.K_DECRYPTION.getMessage()), null);
        } else {
            callback.apiResponse(true, null, null, decryptedData);
        }
    }
}
