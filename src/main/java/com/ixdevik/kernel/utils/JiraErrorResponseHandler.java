/*
 * Turns a string request's success or failure into a single call on a service response callback.
 * On success it reports the result string stored at construction.
 */
package com.ixdevik.kernel.utils;

import android.text.TextUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.ErrorResponse;

import errors.ApiError;
import listeners.StringResponseListener;

public final class JiraErrorResponseHandler implements StringResponseListener {
    public final String result;
    public final JiraServiceHelper.JiraServiceResponse response;

    public JiraErrorResponseHandler(JiraServiceHelper.JiraServiceResponse jiraServiceResponse, String str) {
        this.response = jiraServiceResponse;
        this.result = str;
    }

    @Override // network.StringResponseListener
    public final void onError(ApiError apiError) {
        // A connection error is reported with the canonical connection code and message. Any other
        // error keeps its own code and uses its message, or its description when the message is
        // empty.
        if (apiError.code == CustomErrors.K_CONNECTION_ERROR.getCode()) {
            this.response.onJiraServiceResponse(false, null, new ErrorResponse(CustomErrors.K_CONNECTION_ERROR.getCode(), CustomErrors.K_CONNECTION_ERROR.getMessage()));
        } else {
            this.response.onJiraServiceResponse(false, null, new ErrorResponse(apiError.code, TextUtils.isEmpty(apiError.getMessage()) ? apiError.description : apiError.getMessage()));
        }
    }

    @Override // network.StringResponseListener
    public final void onResponse(String str) {
        // The response body is ignored: the result given to the constructor is reported, with a
        // null error.
        this.response.onJiraServiceResponse(true, this.result, null);
    }
}
