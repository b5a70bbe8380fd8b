/*
 * An immutable result wrapper that holds a success flag, an untyped payload and an ErrorManager
 * error response, all set once in the constructor.
 */
package com.ixdevik.blockid.sdk.datamodel;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

@Keep
public class BIDGenericResponse {
    private final boolean status;
    private final ErrorManager.ErrorResponse errorResponse;
    private final Object response;

    public <T> BIDGenericResponse(boolean status, Object response, ErrorManager.ErrorResponse errorResponse) {
        this.status = status;
        this.errorResponse = errorResponse;
        this.response = response;
    }

    /**
     * Casts the payload to whatever type the caller expects. The cast is unchecked, so a wrong
     * type fails with ClassCastException where the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getDataObject() {
        return (T) response;
    }

    public ErrorManager.ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public boolean getStatus() {
        return status;
    }
}
