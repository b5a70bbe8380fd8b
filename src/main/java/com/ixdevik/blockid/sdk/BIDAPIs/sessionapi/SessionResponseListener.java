/*
 * Handles each poll reply for a session. A successful reply has its data passed through b_2.b().d
 * with the reply's publicKey and the pair's private key, and the resulting string goes to the
 * caller; an empty result is reported as K_DECRYPTION instead. Every error reply is reported to
 * the caller. A 404 also schedules another poll through SessionApi, unless the SessionApi instance
 * held here has been closed.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.sessionapi;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.manager.b_2;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

import errors.ApiError;

import listener.HttpCallback;

class SessionResponseListener implements HttpCallback<SessionApi.SessionResponsePayload> {
    private final ApiResponseCallback callback;
    private final APIKeyPair pair;
    private final SessionApi sessionApi;
    private final Context context;
    private final String baseUrl;
    private final String sessionId;

    SessionResponseListener(SessionApi sessionApi, APIKeyPair pair, ApiResponseCallback callback, Context context, String baseUrl, String sessionId) {
        this.sessionApi = sessionApi;
        this.pair = pair;
        this.callback = callback;
        this.context = context;
        this.baseUrl = baseUrl;
        this.sessionId = sessionId;
    }

    @Override
    public void onResponse(SessionApi.SessionResponsePayload response) {
        String decryptedData = b_2.b().d(response.publicKey, pair.privateKey(), response.data);
        // TextUtils.isEmpty treats both null and "" as a failed result.
        if (TextUtils.isEmpty(decryptedData)) {
            callback.apiResponse(
                    false,
                    ErrorManager.CustomErrors.K_DECRYPTION.getMessage(),
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_DECRYPTION.getCode(), ErrorManager.CustomErrors.K_DECRYPTION.getMessage()),
                    null
            );
        } else {
            callback.apiResponse(true, null, null, decryptedData);
        }
    }

    @Override
    public void onError(ApiError error) {
        // The caller sees each 404 as a failure before the retry is scheduled, so one poll
        // sequence can deliver several failures followed by a final result.
        callback.apiResponse(
                false,
                error.errorBody,
                new ErrorManager.ErrorResponse(error.errorCode, error.errorBody),
                null
        );
        // Only 404 retries; any other error code ends polling after the failure above.
        if (error.errorCode == 404 && !SessionApi.isClosed(sessionApi)) {
            sessionApi.scheduleSessionResponse(context, baseUrl, sessionId, pair, callback);
        }
    }

}
