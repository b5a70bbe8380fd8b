/*
 * Receives one API result: a success flag, request id, error details, and a typed response.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.APIManager;

import androidx.annotation.Keep;

@Keep
public interface ApiResponseCallback<T> {
    void apiResponse(boolean isSuccess, String requestId, ErrorManager.ErrorResponse errorResponse, T response);
}
