/*
 * Fetches a session's auth request from its URL and passes the callback either the raw response
 * text or a mapped error. requestAuthSession builds a request for the given URL and reads the body
 * as a string. On error, it turns the network error code into an ErrorResponse whose message is
 * chosen from a few known cases.
 */
package com.ixdevik.kernel.apis;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

import errors.ApiError;
import listeners.StringResponseListener;
import network.HttpRequest;

/**
 * Reads the auth request behind a session link ({@code https://…/sessions/session/…}) from a
 * trusted session source. The raw JSON body goes to the callback.
 */
public final class GetSessionAuthRequestApi {

    public static GetSessionAuthRequestApi instance;

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static GetSessionAuthRequestApi getInstance() {
        if (instance == null) {
            instance = new GetSessionAuthRequestApi();
        }
        return instance;
    }

    @Keep
    public enum SessionAuthRequestError {
        K_REQUESTED_SESSION_NOT_AVAILABLE(404, "The requested session is not available");

        private final int code;
        private final String message;

        SessionAuthRequestError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public final void requestAuthSession(String sessionUrl, ApiResponseCallback callback) {
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder<>(sessionUrl);
        new HttpRequest<>(builder).getAsString(new StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // On success the body goes in the last argument, and the message and error
                // arguments are null.
                callback.apiResponse(true, null, null, response);
            }

            @Override
            public void onError(ApiError error) {
                ErrorManager.ErrorResponse errorResponse;
                // A connection error keeps its own fixed code and message.
                if (error.code == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                    errorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode(), ErrorManager.CustomErrors.K_CONNECTION_ERROR.getMessage());
                } else if (error.code == SessionAuthRequestError.K_REQUESTED_SESSION_NOT_AVAILABLE.getCode()) {
                    // A 404 gets the fixed session-not-available text in place of the server's
                    // message.
                    errorResponse = new ErrorManager.ErrorResponse(error.code, SessionAuthRequestError.K_REQUESTED_SESSION_NOT_AVAILABLE.getMessage());
                } else {
                    // Any other code is kept, and the message falls back to the description when
                    // getMessage is null or empty.
                    errorResponse = new ErrorManager.ErrorResponse(error.code, TextUtils.isEmpty(error.getMessage()) ? error.description : error.getMessage());
                }
                // On failure the body argument is null, and the message is passed both on its own
                // and inside the ErrorResponse.
                callback.apiResponse(false, errorResponse.getMessage(), errorResponse, null);
            }
        });
    }
}
