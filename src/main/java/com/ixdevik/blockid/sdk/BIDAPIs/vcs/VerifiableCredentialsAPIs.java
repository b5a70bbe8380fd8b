/*
 * Singleton that runs two asynchronous credential flows, with each step handing its captured state
 * to the next through a callback object. resolveIssuer reads the issuer from VC data and runs
 * service discovery for the issuer's tenant. It then continues in fetchPublicKeyForCredential,
 * which requests the VC service's public key, and submitWithServiceKey posts the VC as a
 * presentation. fetchCredentialFromUrl discovers the service from the URL prefix, fetches the
 * service key in resolveVcKey and downloads the credential in requestVcWithPair. A failing step
 * reports to the caller's callback and ends the chain; the static forward methods let the router
 * classes reach the private steps.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.vcs;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import auth.AuthTokenHolder;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import errors.ApiError;
import network.HttpRequest;
import listeners.StringResponseListener;
import strings.StringConcat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifiableCredentialsAPIs {

    /**
     * Created on the first getInstance call and shared afterwards; the instance holds only
     * constant keys, and per-request state travels in callback objects.
     */
    private static VerifiableCredentialsAPIs instance;

    private VerifiableCredentialsAPIs() {

    }

    public static VerifiableCredentialsAPIs getInstance() {
        if (instance == null) {
            instance = new VerifiableCredentialsAPIs();
        }
        return instance;
    }

    /**
     * JSON keys and path parameter names; tenantIdKey and communityIdKey must equal the {tenantId}
     * and {communityId} placeholders in the presentation URL.
     */
    private final String messageKey = "message";
    private final String vcKey = "vc";
    private final String vcsKey = "vcs";
    private final String idKey = "id";
    private final String issuerKey = "issuer";
    private final String communityIdKey = "communityId";
    private final String tenantIdKey = "tenantId";

    /**
     * Expects data shaped like {"issuer":{"id":...,"communityId":...,"tenantId":...}}; if the
     * issuer object or any of the three keys is missing, the caller gets INVALID_VC_DATA and
     * nothing is requested.
     */
    public void resolveIssuer(Context context, APIKeyPair keyPair, JSONObject data, final ApiResponseCallback<String> callback) {

        String tenantId = null, communityId = null, issuerTenantId = null;

        try {

            final JSONObject issuer = data.getJSONObject("issuer");
            tenantId = issuer.getString("id");
            communityId = issuer.getString("communityId");
            issuerTenantId = issuer.getString("tenantId");
        } catch (JSONException e) {
            callback.apiResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.VCs.INVALID_VC_DATA.getCode(), ErrorManager.VCs.INVALID_VC_DATA.getMessage()), null);
            return;
        }

        // The issuer "id" fills the third constructor argument while "tenantId" is set separately;
        // getDns of this tenant is the address given to service discovery.
        BIDTenant tenant = new BIDTenant(null, null, tenantId);
        tenant.setCommunityId(communityId);
        tenant.setTenantId(issuerTenantId);

        // Router kind 0 receives the key pair, context, the whole VC data and the tenant, and
        // passes them with the discovery result to fetchPublicKeyForCredential.
        CaaSAPIs.getInstance()
                .fetchSD(tenant.getDns(), new WalletResponseRouter(this, callback, keyPair, context, data, tenant, 0));
    }

    /**
     * Continues resolveIssuer after discovery: a failure forwards the discovery error, a success
     * requests the public key of the service at r.vcs and carries the SDResponse and all earlier
     * state in VerifiableCredentialCallback.
     */
    private void fetchPublicKeyForCredential(ApiResponseCallback callback, APIKeyPair keyPair, Context context, JSONObject data, BIDTenant tenant,
                                             boolean status, String message, ErrorManager.ErrorResponse errorResponse, CaaSAPIs.SDResponse r) {

        if (!status) {
            callback.apiResponse(false, null, errorResponse, null);
        } else {
            PublicKeyAPIs.getInstance().fetchServicePublicKey(r.vcs, new VerifiableCredentialCallback(this, callback, r, keyPair, context, data, tenant));
        }
    }

    /**
     * Posts the VC as a presentation request and delivers the raw response string to callback. The
     * key pair must yield a non-empty encrypted license key and request id, or K_ENCRYPTION is
     * reported before any request.
     */
    private void submitPresentation(Context context, final JSONObject vc, String svcUrl, BIDTenant tenant, APIKeyPair keyPair, final ApiResponseCallback<String> callback) {

        final String licenseKey = keyPair.getEncryptedLicenseKey();
        final String requestId = keyPair.getRequestId(context);

        if (TextUtils.isEmpty(licenseKey) || TextUtils.isEmpty(requestId)) {
            callback.apiResponse(false, ErrorManager.CustomErrors.K_ENCRYPTION.getMessage(), new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_ENCRYPTION.getCode(), ErrorManager.CustomErrors.K_ENCRYPTION.getMessage()), null);
            return;
        }

        JSONObject jsonObject = null;

        try {
            // Body shape: {"vcs":[{"vc":<vc>}]}, a one-element array wrapping the given VC.
            jsonObject = new JSONObject();
            final JSONObject obj1 = new JSONObject();
            obj1.put(vcKey, vc);
            final JSONArray vcs = new JSONArray();
            vcs.put(obj1);
            jsonObject.put(vcsKey, vcs);
        } catch (Exception e) {
            // Any failure while building the body reports K_SOMETHING_WENT_WRONG.
            callback.apiResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()), null);
            return;
        }

        // Appends the path template to the discovered service URL; the placeholders are filled
        // from pathParameters below.
        String api = StringConcat.concat(svcUrl, "/tenant/{tenantId}/community/{communityId}/vp/create");


        // The path uses the issuer's tenantId and communityId as set in resolveIssuer, not the
        // issuer id.
        String finalTenantId = tenant.getTenantId();
        String finalCommId = tenant.getCommunityId();

        HttpRequest.PostRequestBuilder requestBuilder = new HttpRequest.PostRequestBuilder<>(api);
        requestBuilder.pathParameters.put(tenantIdKey, finalTenantId);
        requestBuilder.pathParameters.put(communityIdKey, finalCommId);
        requestBuilder.addHeader("publickey",keyPair.publicKey());
        requestBuilder.addHeader("licensekey",licenseKey);
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("requestid",requestId);
        requestBuilder.body = jsonObject.toString();

        // The JWT is taken from AuthTokenHolder at the moment the request is built.
        requestBuilder.enableJwtBasedAuthorization();
        requestBuilder.jwtToken = AuthTokenHolder.getInstance().getToken();
        HttpRequest blockIDHttpRequest = new HttpRequest<String>(requestBuilder);

        blockIDHttpRequest.getAsString(new StringResponseListener() {

            @Override
            public void onError(ApiError error) {

                // Uses the server's JSON "message" when an error body exists, otherwise the
                // exception message; the raw error message still goes in responseMessage.
                final ErrorManager.ErrorResponse response = new ErrorManager.ErrorResponse(error.errorCode, error.errorBody != null? extractMessage(error.errorBody):error.getMessage());
                callback.apiResponse(false, error.getMessage(), response, null);
            }

            @Override
            public void onResponse(String response) {
                // The body is passed on unparsed.
                callback.apiResponse(true, null, null, response);
            }
        });
    }

    public void fetchCredentialFromUrl(Context context, String vcUrl, APIKeyPair keyPair, final ApiResponseCallback<String> callback) {
        // The service discovery lookup uses only the part of the URL before "/vcs/"
        String[] urlParts = vcUrl.split("/vcs/");
        // The full vcUrl, not the prefix, is captured for the later download. A URL without
        // "/vcs/" is used whole, because split then returns it as the only element.
        CaaSAPIs.getInstance().fetchSD(urlParts[0], (status, message, errorResponse, r) ->
                resolveVcKey(callback, keyPair, context, vcUrl, status, message, errorResponse, r));
    }

    /**
     * Continues after discovery: a failure forwards its error, and an empty vcs service URL
     * reports SERVICE_URL_NOT_SET. Otherwise the service key is requested, and
     * CredentialResponseRouter kind 0 resumes in requestVcWithPair with the original vcURL.
     */
    private void resolveVcKey(ApiResponseCallback callback, APIKeyPair keyPair, Context context, String vcURL, boolean status, String message, ErrorManager.ErrorResponse errorResponse, CaaSAPIs.SDResponse r) {

        if (!status) {
            callback.apiResponse(false, null, errorResponse, null);
        } else {
            if (TextUtils.isEmpty(r.vcs)) {
                callback.apiResponse(false, ErrorManager.VCs.SERVICE_URL_NOT_SET.getMessage(), new ErrorManager.ErrorResponse(ErrorManager.VCs.SERVICE_URL_NOT_SET.getCode(), ErrorManager.VCs.SERVICE_URL_NOT_SET.getMessage()), null);
            } else {
                PublicKeyAPIs.getInstance().fetchServicePublicKey(r.vcs, new CredentialResponseRouter(this, callback, errorResponse, keyPair, context, vcURL));
            }
        }
    }

    /**
     * Reached after the service key fetch of the resolveIssuer flow; a failed fetch forwards its
     * error, and an empty r.vcs reports SERVICE_URL_NOT_SET before anything is posted.
     */
    private void submitWithServiceKey(ApiResponseCallback callback, CaaSAPIs.SDResponse r, APIKeyPair keyPair,
                                      Context context, JSONObject vc, BIDTenant tenant, boolean status,
                                      String message, ErrorManager.ErrorResponse errorResponse, PublicKeyAPIs.ServicePublicKeyResponse k) {

        if (!status) {
            callback.apiResponse(false, null, errorResponse, null);
        } else {
            if (TextUtils.isEmpty(r.vcs)) {
                callback.apiResponse(false, ErrorManager.VCs.SERVICE_URL_NOT_SET.getMessage(), new ErrorManager.ErrorResponse(ErrorManager.VCs.SERVICE_URL_NOT_SET.getCode(), ErrorManager.VCs.SERVICE_URL_NOT_SET.getMessage()), null);
                return;
            }

            // The new pair copies the caller's license, private and public keys and adds the
            // service's key k.publicKey as its fourth component.
            APIKeyPair tempPair = new APIKeyPair(keyPair.licenseKey(), keyPair.privateKey(), keyPair.publicKey(), k.publicKey);
            // The presentation result reaches callback through the scep ResponseRouter with kind
            // 1.
            submitPresentation(context, vc, r.vcs, tenant, tempPair, new com.ixdevik.blockid.sdk.BIDAPIs.scep.ResponseRouter(callback, 1));
        }
    }

    /**
     * Returns the "message" value of a JSON error body, or null when the key is absent or the body
     * is not JSON, since the JSONException is swallowed; '{"message":"denied"}' gives "denied".
     */
    private String extractMessage(String message) {

        String response = null;

        try {

            JSONObject jsonObject = new JSONObject(message);

            if (jsonObject.has(messageKey)) {

                response = jsonObject.getString(messageKey);
            }

        } catch (JSONException e) {

        }

        return response;
    }

    /**
     * Downloads the credential once the service key has arrived; a failed key fetch forwards
     * errorResponse1 to the caller.
     */
    private void requestVcWithPair(ApiResponseCallback callback, ErrorManager.ErrorResponse errorResponse, APIKeyPair keyPair, Context context, String vcUrl, boolean status, String message, ErrorManager.ErrorResponse errorResponse1, PublicKeyAPIs.ServicePublicKeyResponse k) {

        if (!status) {
            callback.apiResponse(false, null, errorResponse1, null);
        } else {

            // The license key and request id come from the pair that includes the service key; if
            // either is empty, K_ENCRYPTION is reported and no request is sent.
            APIKeyPair tempKeyPair = new APIKeyPair(keyPair.licenseKey(), keyPair.privateKey(), keyPair.publicKey(), k.publicKey);
            final String licenseKey = tempKeyPair.getEncryptedLicenseKey();
            final String requestId = tempKeyPair.getRequestId(context);

            if (TextUtils.isEmpty(licenseKey) || TextUtils.isEmpty(requestId)) {
                callback.apiResponse(false, ErrorManager.CustomErrors.K_ENCRYPTION.getMessage(), new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_ENCRYPTION.getCode(), ErrorManager.CustomErrors.K_ENCRYPTION.getMessage()), null);
                return;
            }

            // The request sets no body and goes to the complete vcUrl; the response maps into
            // VCResponse, and DecryptingCallback produces the final result.
            HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder<>(vcUrl);
            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.addHeader("publickey",tempKeyPair.publicKey());
            requestBuilder.addHeader("licensekey",licenseKey);
            requestBuilder.addHeader("requestid",requestId);
            requestBuilder.enableJwtBasedAuthorization();
            requestBuilder.jwtToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest<VCResponse> request = new HttpRequest<>(requestBuilder);

            request
                    .getAsObject(VCResponse.class, new DecryptingCallback(this, tempKeyPair, callback));
        }
    }

    /**
     * The message argument is dropped, so callers receive null as responseMessage.
     */
    private static void deliverResponse(ApiResponseCallback callback, boolean status, String message,
                                        ErrorManager.ErrorResponse errorResponse, String result) {
        callback.apiResponse(status, null, errorResponse, result);
    }

    /**
     * Static bridges used by the router classes in this package; each forwards its arguments
     * unchanged to the private step of the given instance.
     */
    public static void forwardSubmitWithServiceKey(VerifiableCredentialsAPIs owner, ApiResponseCallback callback,
                                                   CaaSAPIs.SDResponse r, APIKeyPair keyPair, Context context,
                                                   JSONObject vc, BIDTenant tenant, boolean status, String message,
                                                   ErrorManager.ErrorResponse errorResponse,
                                                   PublicKeyAPIs.ServicePublicKeyResponse k) {
        owner.submitWithServiceKey(callback, r, keyPair, context, vc, tenant, status, message, errorResponse, k);
    }

    public static void forwardRequestVcWithPair(VerifiableCredentialsAPIs owner, ApiResponseCallback callback,
                                                ErrorManager.ErrorResponse errorResponse, APIKeyPair keyPair,
                                                Context context, String vcUrl, boolean status, String message,
                                                ErrorManager.ErrorResponse errorResponse1,
                                                PublicKeyAPIs.ServicePublicKeyResponse k) {
        owner.requestVcWithPair(callback, errorResponse, keyPair, context, vcUrl, status, message, errorResponse1, k);
    }

    public static void forwardDeliverResponse(ApiResponseCallback callback, boolean status, String message,
                                              ErrorManager.ErrorResponse errorResponse, String result) {
        deliverResponse(callback, status, message, errorResponse, result);
    }

    public static void forwardFetchPublicKey(VerifiableCredentialsAPIs owner, ApiResponseCallback callback,
                                             APIKeyPair keyPair, Context context, JSONObject data, BIDTenant tenant,
                                             boolean status, String message, ErrorManager.ErrorResponse errorResponse,
                                             CaaSAPIs.SDResponse r) {
        owner.fetchPublicKeyForCredential(callback, keyPair, context, data, tenant, status, message, errorResponse, r);
    }

    public static String forwardExtractMessage(VerifiableCredentialsAPIs owner, String message) {
        return owner.extractMessage(message);
    }

    @Keep
    public static class VCResponse {

        /**
         * data and publicKey are the two response values that DecryptingCallback passes on
         * together with the private key.
         */
        public String data;
        public String publicKey;

        private VCResponse() {}
    }
}
