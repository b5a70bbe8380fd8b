/*
 * Turns the HTTP outcome of a EULA request into one ApiResponseCallback call, made on the callback
 * given at construction. A failure passes a message and an ErrorResponse with null data. A
 * response is decoded from Base64 and passed as data only when it yields non-empty text; otherwise
 * it is reported as EULA not found.
 */
package com.ixdevik.kernel.apis;

import android.text.TextUtils;
import android.util.Base64;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

import errors.ApiError;
import listener.HttpCallback;

public final class EulaFetchHandler implements HttpCallback {

    private final ApiResponseCallback callback;

    public EulaFetchHandler(ApiResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(ApiError apiErr) {
        // A connection error is reported with the library's own code and message, not whatever
        // text the ApiError carries.
        if (apiErr.code == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            callback.apiResponse(
                    false,
                    ErrorManager.CustomErrors.K_CONNECTION_ERROR.getMessage(),
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode(), ErrorManager.CustomErrors.K_CONNECTION_ERROR.getMessage()),
                    null);
        } else {
            // Any other error keeps the code and message from the ApiError unchanged.
            callback.apiResponse(
                    false,
                    apiErr.getMessage(),
                    new ErrorManager.ErrorResponse(apiErr.code, apiErr.getMessage()),
                    null);
        }

    }

    @Override
    public void onResponse(Object object) {

        BIDEulaModel eulaModel = (BIDEulaModel) object;
        // object must be a BIDEulaModel or the cast throws; missing or malformed Base64 leaves the
        // text empty.
        String eula = "";
        if (eulaModel.getEula_b64() != null) {
            try {
                // The decoded bytes become a String in the platform default charset.
                eula = new String(Base64.decode(eulaModel.getEula_b64(), Base64.NO_WRAP));
            } catch (IllegalArgumentException e) {
                eula = "";
            }
        }

        // TextUtils.isEmpty is true only for null or length zero, so whitespace-only text still
        // counts as success. A null, undecodable or empty value falls to the not-found branch.
        if (!TextUtils.isEmpty(eula)) {
            callback.apiResponse(true, "Eula Fetched Successfully", null, eula);
        } else {
            callback.apiResponse(
                    false,
                    EulaApi.EulaError.K_EULA_NOT_FOUND.getMessage(),
                    new ErrorManager.ErrorResponse(EulaApi.EulaError.K_EULA_NOT_FOUND.getCode(),
                            EulaApi.EulaError.K_EULA_NOT_FOUND.getMessage()),
                    null);
        }


    }
}
