/*
 * Fetches account information for the SDK's current DID inside a tenant community.
 * fetchAccountInfo sends a GET to .../userinfo, while fetchAccountInfoWithSeed POSTs a body with
 * otpseed set to true to .../userinfo/fetch. Both use the same path parameters and headers. Both
 * require a non-empty encrypted license key and request id from the APIKeyPair; if either is
 * empty, the callback receives a K_ENCRYPTION error at once and no request is made. Success hands
 * the BaseAPIResponse to the callback, and HTTP errors become an ErrorResponse with a null message
 * argument.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.fetchUserAccountInfo;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.List;

import network.HttpRequest;

import errors.ApiError;

import listener.HttpCallback;

import auth.AuthTokenHolder;

public class FetchUserAccountInfoAPI {
    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static FetchUserAccountInfoAPI instance;

    @Keep
    public class GetUserAccountsLinked {
        public String id;
        public String personId;
        public String communityId;
        public List<String> userIdList;
    }

    private FetchUserAccountInfoAPI() {
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static FetchUserAccountInfoAPI getInstance() {
        if (instance == null) {
            instance = new FetchUserAccountInfoAPI();
        }
        return instance;
    }

    /**
     * Result arrives only through responseCallback, either synchronously for the key check or
     * later from the HTTP callback.
     */
    public void fetchAccountInfo(Context context, APIKeyPair apiKeyPair, BIDTenant tenant, ApiResponseCallback<BaseAPIResponse> responseCallback) {
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(context);

        // Both values come from apiKeyPair; an empty value from either one sends the request to
        // the K_ENCRYPTION branch.
        if (!TextUtils.isEmpty(encryptedLicenseKey) && !TextUtils.isEmpty(requestId)) {
            String hostUrl = tenant.getDns() + "/api/r1/community/{communityName}/userdid/{userdid}/userinfo";

            HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder<>(hostUrl);
            // The path uses the tenant's community name from getCommunity, not a community id,
            // together with the DID held by BlockIDSDK.
            requestBuilder.pathParams.put("communityName", tenant.getCommunity());
            requestBuilder.pathParams.put("userdid", BlockIDSDK.getInstance().getDID());
            requestBuilder.withHeader("X-TenantTag", tenant.getTenantTag());
            requestBuilder.withHeader("publickey", apiKeyPair.publicKey());
            requestBuilder.withHeader("licensekey", encryptedLicenseKey);
            requestBuilder.withHeader("Content-Type", "application/json");
            requestBuilder.withHeader("requestid", requestId);
            requestBuilder.prepare();
            requestBuilder.authToken = AuthTokenHolder.getInstance().getAuthToken();
            new HttpRequest<>(requestBuilder)
                    .executeForObject(BaseAPIResponse.class, new HttpCallback<BaseAPIResponse>() {
                        @Override
                        public void onResponse(BaseAPIResponse fetchAccountInfoResponse) {
                            responseCallback.apiResponse(true, null, null, fetchAccountInfoResponse);
                        }

                        @Override
                        public void onError(ApiError errorResponse) {
                            // errorBody is passed as the ErrorResponse message here, while the
                            // seed variant uses getMessage().
                            responseCallback.apiResponse(false, null,
                                    new ErrorManager.ErrorResponse(errorResponse.errorCode,
                                            errorResponse.errorBody),
                                    null);
                        }
                    });
        } else {
            // The error text is passed both as the callback message and inside the ErrorResponse.
            ErrorManager.CustomErrors myErrorOne = ErrorManager.CustomErrors.K_ENCRYPTION;
            responseCallback.apiResponse(false, myErrorOne.getMessage(),
                    new ErrorManager.ErrorResponse(myErrorOne.getCode(),
                            myErrorOne.getMessage()), null);
        }
    }

    /**
     * Same checks and headers as fetchAccountInfo, but it POSTs a request body instead of issuing
     * a GET.
     */
    public void fetchAccountInfoWithSeed(Context context, APIKeyPair apiKeyPair, BIDTenant tenant, ApiResponseCallback<BaseAPIResponse> responseCallback) {
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(context);

        if (!TextUtils.isEmpty(encryptedLicenseKey) && !TextUtils.isEmpty(requestId)) {
            FetchAccountInfoRequest accountInfoRequest = new FetchAccountInfoRequest();
            // otpseed is the body's only field and is always true here.
            accountInfoRequest.otpseed = true;
            String hostUrl = tenant.getDns() + "/api/r1/community/{communityName}/userdid/{userdid}/userinfo/fetch";

            HttpRequest.PostRequestBuilder requestBuilder = new HttpRequest.PostRequestBuilder<>(hostUrl);
            requestBuilder.pathParams.put("communityName", tenant.getCommunity());
            requestBuilder.pathParams.put("userdid", BlockIDSDK.getInstance().getDID());
            requestBuilder.withHeader("X-TenantTag", tenant.getTenantTag());
            requestBuilder.withHeader("publickey", apiKeyPair.publicKey());
            requestBuilder.withHeader("licensekey", encryptedLicenseKey);
            requestBuilder.withHeader("Content-Type", "application/json");
            requestBuilder.withHeader("requestid", requestId);
            requestBuilder.postBody(accountInfoRequest);
            requestBuilder.addPayloadData();
            requestBuilder.authToken = AuthTokenHolder.getInstance().getAuthToken();
            new HttpRequest<>(requestBuilder)
                    .executeForObject(BaseAPIResponse.class, new HttpCallback<BaseAPIResponse>() {
                        @Override
                        public void onResponse(BaseAPIResponse fetchAccountInfoResponse) {
                            responseCallback.apiResponse(true, null, null, fetchAccountInfoResponse);
                        }

                        @Override
                        public void onError(ApiError errorResponse) {
                            // Unlike fetchAccountInfo, this error path uses getMessage() rather
                            // than errorBody.
                            responseCallback.apiResponse(false, null, new ErrorManager.ErrorResponse(errorResponse.errorCode, errorResponse.getMessage()), null);
                        }
                    });
        } else {
            ErrorManager.CustomErrors myErrorOne = ErrorManager.CustomErrors.K_ENCRYPTION;
            responseCallback.apiResponse(false, myErrorOne.getMessage(),
                    new ErrorManager.ErrorResponse(myErrorOne.getCode(),
                            myErrorOne.getMessage()), null);
        }
    }

    @Keep
    public static class FetchAccountInfoRequest {
        public boolean otpseed;

        private FetchAccountInfoRequest() {
        }
    }
}
