package handlers;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;

/**
 * kind 1: the outcome of storing a fetched password policy on its linked account; it is passed on
 * to the caller's callback with the fetched policy as the response.
 */
public final class ResponseForwarder implements ApiResponseCallback<Object> {

    public final int kind;
    public final ApiResponseCallback callback;
    public final BIDPasswordPolicy policy;

    public ResponseForwarder(ApiResponseCallback callback, BIDPasswordPolicy policy, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.policy = policy;
    }

    @Override
    public final void apiResponse(boolean isSuccess, String requestId, ErrorManager.ErrorResponse errorResponse, Object response) {
        this.callback.apiResponse(isSuccess, requestId, errorResponse, this.policy);
    }
}
