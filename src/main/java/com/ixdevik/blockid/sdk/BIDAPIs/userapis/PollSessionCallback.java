/*
 * Handles each reply to a share-session result poll and decides whether polling ends or goes on.
 * onResponse passes the reply's data through b_2.b().d with the reply's own publicKey and
 * apiKeyPair's private key, then parses the outcome. From there it either reports a final result
 * to contract or calls UserAPI.retryPoll, which schedules the next request with the same startTime
 * so the overall time limit keeps counting. Every path that ends polling clears handler's pending
 * callbacks before reporting, and onError always ends it.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.userapis;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.manager.b_2;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.ErrorResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.PollSessionData;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.PollSessionResponse;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import errors.ApiError;

import listener.HttpCallback;

class PollSessionCallback implements HttpCallback<PollSessionResponse> {

    private final UserAPI userApi;
    private final APIKeyPair apiKeyPair;
    private final Handler handler;
    private final ApiResponseCallback contract;
    private final Context ctx;
    private final String sessionID;
    private final String dvcID;
    private final String verifierURL;
    /**
     * Time in milliseconds of the first poll, passed unchanged to every retry; UserAPI measures
     * its time limit from this value, not from this reply.
     */
    private final long startTime;

    public PollSessionCallback(UserAPI userApi, APIKeyPair apiKeyPair, Handler handler, ApiResponseCallback contract, Context ctx, String sessionID, String dvcID, String verifierURL, long startTime) {
        this.userApi = userApi;
        this.apiKeyPair = apiKeyPair;
        this.handler = handler;
        this.contract = contract;
        this.ctx = ctx;
        this.sessionID = sessionID;
        this.dvcID = dvcID;
        this.verifierURL = verifierURL;
        this.startTime = startTime;
    }

    @Override
    public void onResponse(PollSessionResponse responseData) {
        // The key is the publicKey carried in this reply, not the stored server key. An empty or
        // null result is reported as K_DECRYPTION and ends polling.
        String sessionResultStr = b_2.b().d(responseData.publicKey, apiKeyPair.privateKey(), responseData.data);
        if (TextUtils.isEmpty(sessionResultStr)) {
            handler.removeCallbacksAndMessages(null);
            contract.apiResponse(false, CustomErrors.K_DECRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_DECRYPTION.getCode(), CustomErrors.K_DECRYPTION.getMessage()), null);
            return;
        }

        // A result that does not parse into PollSessionData is also reported as K_DECRYPTION, so
        // the caller gets the same error for both failures.
        PollSessionData sessionResult = BIDUtil.JSONStringToObject(sessionResultStr, PollSessionData.class);
        if (sessionResult == null) {
            handler.removeCallbacksAndMessages(null);
            contract.apiResponse(false, CustomErrors.K_DECRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_DECRYPTION.getCode(), CustomErrors.K_DECRYPTION.getMessage()), null);
            return;
        }

        // A missing or empty status is not treated as final: another round is scheduled instead of
        // failing.
        if (TextUtils.isEmpty(sessionResult.responseStatus)) {
            UserAPI.retryPoll(userApi, ctx, sessionID, dvcID, apiKeyPair, verifierURL, startTime, contract);
            return;
        }

        // SUCCESS and FAILED, in any letter case, are final and are both reported with success
        // true and the raw result string, so callers must read responseStatus themselves. While
        // the enabled flag is false, any other non-empty status is also returned at once.
        if (sessionResult.responseStatus.equalsIgnoreCase("SUCCESS") || sessionResult.responseStatus.equalsIgnoreCase("FAILED") || !UserAPI.isEnabled(userApi)) {
            handler.removeCallbacksAndMessages(null);
            contract.apiResponse(true, null, null, sessionResultStr);
            return;
        }

        // Reached only with enabled true and a non-empty status other than SUCCESS or FAILED.
        UserAPI.retryPoll(userApi, ctx, sessionID, dvcID, apiKeyPair, verifierURL, startTime, contract);
    }

    @Override
    public void onError(ApiError httpRequestError) {
        // Any HTTP error ends polling; no retry is made after a failed request.
        handler.removeCallbacksAndMessages(null);
        ErrorResponse errorResponse;
        String body = httpRequestError.body;
        // A non-null body is read for its message field; if that field is absent or the body is
        // not JSON, the ErrorResponse message is null rather than falling back to getMessage().
        if (body != null) {
            errorResponse = new ErrorResponse(httpRequestError.code, UserAPI.extractMessage(userApi, body));
        } else {
            errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
        }
        contract.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
    }
}
