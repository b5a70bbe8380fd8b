/*
 * Calls the tenant server to create an access code, or to look one up by its value, and reports
 * each outcome to an ApiResponseCallback. Both calls first need a non-empty encrypted license key
 * and request id from the APIKeyPair; if either is empty, the callback gets the K_ENCRYPTION error
 * at once and no request is sent. Creation also needs a non-empty value from b_2.b().e over the
 * request JSON, and sends that value as the body. On an HTTP error, both calls take the
 * ErrorResponse message from the body's "message" field when a body exists, and from the ApiError
 * otherwise.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.accessCode;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.bumptech.glide.manager.b_2;
import com.google.gson.annotations.SerializedName;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ECDSAAPIDataRequest;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import auth.AuthTokenHolder;

import errors.ApiError;

import listener.HttpCallback;

import network.HttpRequest;

/**
 * Provides API's for communication with the Blockid server for creating and sending access codes.
 */
@Keep
public class AccessCodeAPIs {

    public static final int RESPONSE_CODE_LINK_REDEEMED = 429;
    public static final int RESPONSE_CODE_LINK_EXPIRED = 410;
    /**
     * Path templates whose {community} and {code} placeholders match the keys put into
     * pathParameters below.
     */
    private static final String K_CREATE_ACCESS_CODE = "/api/r2/acr/community/{community}/code";
    private static final String K_GET_ACCESS_CODE = "/api/r1/acr/community/{community}/{code}";
    /**
     * Placeholder that createEmailTemplate swaps for the tenant DNS.
     */
    private final String K_ROOT_API = "{root_api}";
    /**
     * JSON key that parseErrorResponseBody reads from error bodies.
     */
    private final String K_MESSAGE = "message";
    /**
     * Created lazily by getInstance and reused afterward.
     */
    private static AccessCodeAPIs mAccessCodeApi;

    private AccessCodeAPIs() {
    }

    public static AccessCodeAPIs getInstance() {
        if (null == mAccessCodeApi) {
            mAccessCodeApi = new AccessCodeAPIs();
        }
        return mAccessCodeApi;
    }

    /**
     * To create a new access code for a tenant. An access code can be a user invitation code or a link for email verification API.
     */
    public void createAccessCode(Context context, BIDTenant tenant, APIKeyPair apiKeyPair, CreateAccessCodePayload data, ApiResponseCallback<CreateAccessCodeResponse> apiResponseCallback) {
        String keyEncry = apiKeyPair.getEncryptedLicenseKey();
        String requestIdEncry = apiKeyPair.getRequestId(context);

        // The template is prepared only when non-empty; otherwise emailTemplateB64 stays null.
        String templateB64 = TextUtils.isEmpty(data.emailTemplate) ? null : createEmailTemplate(data.emailTemplate, tenant);

        CreateAccessCodeRequest requestObj = new CreateAccessCodeRequest();
        requestObj.emailSubject = data.emailSubject;
        requestObj.emailTo = data.emailID;
        requestObj.emailTemplateB64 = templateB64;
        // type and version are dereferenced, so both must be set on the payload.
        requestObj.type = data.type.getAccessCodeType();
        requestObj.version = data.version.getVersionName();
        requestObj.userId = data.userId;
        requestObj.uid = data.uid;
        requestObj.authModuleId = data.authModuleId;
        requestObj.authType = data.authType;
        requestObj.createdby = data.createdby;
        requestObj.ttlSeconds = data.ttl_seconds;
        String requestPayload = BIDUtil.objectToJSONString(requestObj, Boolean.TRUE);
        // This result is checked for emptiness below, and an empty value leads to the K_ENCRYPTION
        // error instead of a request.
        String ecdsaRequest = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), requestPayload);

        if (!TextUtils.isEmpty(ecdsaRequest) && !TextUtils.isEmpty(keyEncry) && !TextUtils.isEmpty(requestIdEncry)) {

            ECDSAAPIDataRequest dataRequest = new ECDSAAPIDataRequest(ecdsaRequest);

            // Example: a DNS of "d" gives "d/api/r2/acr/community/{community}/code", with
            // community taken from the tenant.
            String url = tenant.getDns() + K_CREATE_ACCESS_CODE;
            HttpRequest.BodyRequestBuilder request = new HttpRequest.PostRequestBuilder(url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("X-TenantTag", tenant.getTenantTag());
            request.addHeader("licensekey", keyEncry);
            request.addHeader("publickey", apiKeyPair.publicKey());
            request.addHeader("requestid", requestIdEncry);
            request.pathParameters.put("community", tenant.getCommunity());
            // The body carries only the ECDSAAPIDataRequest wrapper around ecdsaRequest, not the
            // plain request JSON.
            request.setBody(dataRequest);
            request.client = AuthTokenHolder.getInstance().getClient();


            HttpRequest<CreateAccessCodeResponse> sareq = new HttpRequest<>(request);
            sareq.getAsObject(CreateAccessCodeResponse.class, new HttpCallback<CreateAccessCodeResponse>() {
                @Override
                public void onResponse(CreateAccessCodeResponse response) {
                    apiResponseCallback.apiResponse(true, null, null, response);
                }

                @Override
                public void onError(ApiError error) {
                    // parseErrorResponseBody returns null for a body that is not JSON or has no
                    // "message", so the ErrorResponse message can be null even when a body
                    // arrived, while the second argument always carries the ApiError message.
                    String errorMessage = error.errorBody != null ? parseErrorResponseBody(error.errorBody) : error.getMessage();
                    apiResponseCallback.apiResponse(false, error.getMessage(), new ErrorManager.ErrorResponse(error.errorCode, errorMessage), null);
                }
            });
        } else {
            ErrorManager.CustomErrors errors = ErrorManager.CustomErrors.K_ENCRYPTION;
            apiResponseCallback.apiResponse(false, errors.getMessage(), new ErrorManager.ErrorResponse(errors.getCode(), errors.getMessage()), null);
        }
    }

    /**
     * While the client onboarding/enrollment, validate the access code provided by the user and get the information associated with the enrollment.
     */
    public void getAccessCode(Context context, String code, String tenantTag, String rooDNS, String community, APIKeyPair apiKeyPair, ApiResponseCallback<BaseAPIResponse> apiResponseCallback) {
        String keyEncry = apiKeyPair.getEncryptedLicenseKey();
        String requestIdEncry = apiKeyPair.getRequestId(context);
        if (!TextUtils.isEmpty(keyEncry) && !TextUtils.isEmpty(requestIdEncry)) {
            // Example: a root of "r" gives "r/api/r1/acr/community/{community}/{code}".
            String url = rooDNS + K_GET_ACCESS_CODE;
            HttpRequest.RequestBuilder<BaseAPIResponse> sareq = new HttpRequest.RequestBuilder<>(url);
            sareq.addHeader("Content-Type", "application/json");
            sareq.addHeader("X-TenantTag", tenantTag);
            sareq.addHeader("licensekey", keyEncry);
            sareq.addHeader("publickey", apiKeyPair.publicKey());
            sareq.addHeader("requestid", requestIdEncry);
            // Unlike creation, this lookup sends no body and has no b_2 step, yet it attaches the
            // same key headers.
            sareq.pathParameters.put("code", code);
            sareq.pathParameters.put("community", community);
            sareq.client = AuthTokenHolder.getInstance().getClient();

            HttpRequest<BaseAPIResponse> request = new HttpRequest<>(sareq);
            request.getAsObject(BaseAPIResponse.class, new HttpCallback<BaseAPIResponse>() {
                @Override
                public void onResponse(BaseAPIResponse response) {
                    apiResponseCallback.apiResponse(true, null, null, response);
                }

                @Override
                public void onError(ApiError error) {
                    String errorMessage = error.errorBody != null ? parseErrorResponseBody(error.errorBody) : error.getMessage();
                    apiResponseCallback.apiResponse(false, error.getMessage(), new ErrorManager.ErrorResponse(error.errorCode, errorMessage), null);
                }
            });
        } else {
            ErrorManager.CustomErrors errors = ErrorManager.CustomErrors.K_ENCRYPTION;
            apiResponseCallback.apiResponse(false, errors.getMessage(), new ErrorManager.ErrorResponse(errors.getCode(), errors.getMessage()), null);
        }
    }

    private String createEmailTemplate(String template, BIDTenant tenant) {
        // Example: "<a href={root_api}/v>" with DNS "d" becomes "<a href=d/v>", and its UTF-8
        // bytes are then Base64 encoded with NO_WRAP, so the result has no line breaks.
        String templateR = template.replace(K_ROOT_API, tenant.getDns());
        return android.util.Base64.encodeToString(templateR.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    @Keep
    public class CreateAccessCodeRequest {
        public String emailSubject;
        public String emailTo;
        public String emailTemplateB64;
        public String type;
        public String version;
        public String userId;
        public String uid;
        public String authModuleId;
        public String authType;
        public String createdby;
        @SerializedName("ttl_seconds")
        public long ttlSeconds;

        private CreateAccessCodeRequest() {
        }
    }

    private String parseErrorResponseBody(String response) {
        // Example: {"message":"Expired"} gives "Expired", while a non-JSON body or one without
        // "message" gives null.
        try {
            JSONObject json = new JSONObject(response);
            if (json.has(K_MESSAGE)) {
                return json.getString(K_MESSAGE);
            }
        } catch (JSONException e) {
        }
        return null;
    }
}
