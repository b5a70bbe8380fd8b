/*
 * Sends FIDO2 registration and sign-in requests to a server and reports each outcome through an
 * ApiResponseCallback as success flag, message, ErrorResponse and data. The four options and
 * result methods share one pipeline. The request is serialized to JSON and passed through
 * b_2.b().e with the key pair's server and private keys. The output is wrapped in
 * ECDSAAPIDataRequest and POSTed with license key, request id and public key headers plus the
 * shared auth token. When the reply envelope says "ok", its data is passed through b_2.b().d and
 * parsed. The link and unregister methods instead send no body, fill identifiers into URL path
 * placeholders, and read the reply directly into the nested Gson models.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.fido2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bumptech.glide.manager.b_2;
import com.google.gson.annotations.SerializedName;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ECDSAAPIDataRequest;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import network.HttpRequest;

import listener.HttpCallback;

import auth.AuthTokenHolder;

import errors.ApiError;

/**
 * Holds no per-call state: every method receives its context, server URL, keys and callback as
 * arguments, so the single instance can serve any tenant or server.
 */
public class FIDO2NativeAPIs {
    /**
     * Created on the first getInstance call and kept for the life of the process; nothing in this
     * class clears it.
     */
    private static FIDO2NativeAPIs instance;

    private FIDO2NativeAPIs() {
    }

    /**
     * Returns the same object on every call after the first, creating it lazily.
     */
    public static FIDO2NativeAPIs getInstance() {
        if (instance == null) {
            instance = new FIDO2NativeAPIs();
        }

        return instance;
    }

    /**
     * Fetches registration options. It succeeds only if the reply envelope and the decoded payload
     * both carry status "ok", and then hands the parsed AttestationOptionsData to the callback
     * with null message and error.
     */
    public void requestAttestationOptions(Context context, String serverUrl, APIKeyPair keyPair,
                                          AttestationOptionsRequest request,
                                          ApiResponseCallback<AttestationOptionsData> callback) {
        String licenseKey = keyPair.getEncryptedLicenseKey();
        String requestIdInPref = keyPair.getRequestId(context);
        // The second argument is passed as Boolean.TRUE to objectToJSONString; the resulting JSON
        // text is the plaintext handed to b_2.b().e on the next line.
        String plainTextBody = BIDUtil.objectToJSONString(request, Boolean.TRUE);
        // This runs before the guard below, so the b_2 call happens even when the license key or
        // request id turns out to be empty.
        String encryptedBody = b_2.b().e(keyPair.serverKey(), keyPair.privateKey(), plainTextBody);

        // TextUtils.isEmpty is true for both null and "", so a missing value of any kind among the
        // three skips the network call and falls through to the K_ENCRYPTION branch.
        if (!TextUtils.isEmpty(licenseKey) && !TextUtils.isEmpty(requestIdInPref) && !TextUtils.isEmpty(encryptedBody)) {
            ECDSAAPIDataRequest ecdsaRequestObject = new ECDSAAPIDataRequest(encryptedBody);
            // Plain concatenation: a serverUrl of S becomes S/attestation/options, so S must not
            // already end with a slash if a single separator is wanted.
            String url = serverUrl + "/attestation/options";
            HttpRequest.PostRequestBuilder attestationOptionsPostBuilder = new HttpRequest.PostRequestBuilder<>(url);
            attestationOptionsPostBuilder.usePost();
            attestationOptionsPostBuilder.addHeader("Content-Type", "application/json");
            attestationOptionsPostBuilder.addHeader("licensekey", licenseKey);
            attestationOptionsPostBuilder.addHeader("requestid", requestIdInPref);
            attestationOptionsPostBuilder.addHeader("publickey", keyPair.publicKey());
            // The token is read from AuthTokenHolder at the moment the request is built; a token
            // stored later does not affect a request already built.
            attestationOptionsPostBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            // The body is the ECDSAAPIDataRequest wrapper around the b_2 output, not the plain
            // JSON from plainTextBody.
            attestationOptionsPostBuilder.setBody(ecdsaRequestObject);

            // Every options and result call reads the reply as AttestationResponse, whose data
            // field holds the payload that must be passed through b_2.b().d before use.
            new HttpRequest<>(attestationOptionsPostBuilder).send(AttestationResponse.class, new HttpCallback<AttestationResponse>() {
                @Override
                public void onResponse(AttestationResponse response) {
                    // First of two status checks: this one is on the outer envelope.
                    // equalsIgnoreCase means "OK", "Ok" and "ok" all count as success.
                    if (response.status.equalsIgnoreCase("ok")) {
                        // Uses the same serverKey and privateKey pair that produced the request
                        // body.
                        String decryptedTextData = b_2.b().d(keyPair.serverKey(), keyPair.privateKey(), response.data);
                        AttestationOptionsData attestationOptionsData = BIDUtil.JSONStringToObject(decryptedTextData, AttestationOptionsData.class);
                        // Second status check, on the decoded payload itself. The server can
                        // return an "ok" envelope whose inner status still reports failure.
                        if (attestationOptionsData.status.equalsIgnoreCase("ok")) {
                            callback.apiResponse(true, null, null, attestationOptionsData);
                        } else {
                            ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.FIDO2.ATTESTATION_OPTIONS_FAILED.getCode(), ErrorManager.FIDO2.ATTESTATION_OPTIONS_FAILED.getMessage());
                            // The message comes from the payload's errorMessage, while the code
                            // and message inside ErrorResponse are fixed to
                            // ATTESTATION_OPTIONS_FAILED.
                            callback.apiResponse(false, attestationOptionsData.errorMessage, errorResponse, null);
                        }

                    } else {
                        ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.FIDO2.ATTESTATION_OPTIONS_FAILED.getCode(), ErrorManager.FIDO2.ATTESTATION_OPTIONS_FAILED.getMessage());
                        // Here the message is the envelope's errorMessage, because no payload was
                        // decoded.
                        callback.apiResponse(false, response.errorMessage, errorResponse, null);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    // Transport and HTTP errors are reported by parsing the error body as an
                    // ErrorResponse, so the code and message come from the server, not from the
                    // FIDO2 error set; with no such body they are the transport's.
                    ErrorManager.ErrorResponse errorResponse = BIDUtil.JSONStringToObject(error.body, ErrorManager.ErrorResponse.class);
                    if (errorResponse == null) {
                        errorResponse = new ErrorManager.ErrorResponse(error.code, error.message);
                    }
                    callback.apiResponse(false, errorResponse.getMessage(), errorResponse, null);
                }
            });
        } else {
            // An empty license key, request id or body is reported as K_ENCRYPTION, with the same
            // text as both the message argument and the ErrorResponse message, and null data.
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_ENCRYPTION;
            callback.apiResponse(false, customErrors.getMessage(), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()), null);
        }
    }

    /**
     * Fetches sign-in options. Unlike requestAttestationOptions, it neither parses the decoded
     * payload nor checks an inner status; the caller receives the raw decoded text and must
     * interpret it.
     */
    public void requestAssertionOptions(Context context, String serverUrl, APIKeyPair keyPair,
                                        AssertionOptionsRequest request,
                                        ApiResponseCallback<String> callback) {
        String licenseKey = keyPair.getEncryptedLicenseKey();
        String requestIdInPref = keyPair.getRequestId(context);
        String plainTextBody = BIDUtil.objectToJSONString(request, Boolean.TRUE);
        String encryptedBody = b_2.b().e(keyPair.serverKey(), keyPair.privateKey(), plainTextBody);

        if (!TextUtils.isEmpty(licenseKey) && !TextUtils.isEmpty(requestIdInPref) && !TextUtils.isEmpty(encryptedBody)) {
            ECDSAAPIDataRequest ecdsaRequestObject = new ECDSAAPIDataRequest(encryptedBody);

            // A serverUrl of S becomes S/assertion/options, so S must not already end with a slash
            // if a single separator is wanted.
            String url = serverUrl + "/assertion/options";
            HttpRequest.PostRequestBuilder assertionOptionsPostBuilder = new HttpRequest.PostRequestBuilder<>(url);
            assertionOptionsPostBuilder.usePost();
            assertionOptionsPostBuilder.addHeader("Content-Type", "application/json");
            assertionOptionsPostBuilder.addHeader("licensekey", licenseKey);
            assertionOptionsPostBuilder.addHeader("requestid", requestIdInPref);
            assertionOptionsPostBuilder.addHeader("publickey", keyPair.publicKey());
            assertionOptionsPostBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            assertionOptionsPostBuilder.setBody(ecdsaRequestObject);

            new HttpRequest<>(assertionOptionsPostBuilder).send(AttestationResponse.class, new HttpCallback<AttestationResponse>() {
                @Override
                public void onResponse(AttestationResponse response) {
                    if (response.status.equalsIgnoreCase("ok")) {
                        String decryptedTextData = b_2.b().d(keyPair.serverKey(), keyPair.privateKey(), response.data);
                        // The decoded string is passed unparsed as the data argument. That is why
                        // this method's callback is typed on String.
                        callback.apiResponse(true, null, null, decryptedTextData);
                    } else {
                        // Only the envelope status is checked. A non-ok envelope maps to
                        // ASSERTION_OPTIONS_FAILED with the server's errorMessage.
                        ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.FIDO2.ASSERTION_OPTIONS_FAILED.getCode(), ErrorManager.FIDO2.ASSERTION_OPTIONS_FAILED.getMessage());
                        callback.apiResponse(false, response.errorMessage, errorResponse, null);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    ErrorManager.ErrorResponse errorResponse = BIDUtil.JSONStringToObject(error.body, ErrorManager.ErrorResponse.class);
                    if (errorResponse == null) {
                        errorResponse = new ErrorManager.ErrorResponse(error.code, error.message);
                    }
                    callback.apiResponse(false, errorResponse.getMessage(), errorResponse, null);
                }
            });
        } else {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_ENCRYPTION;
            callback.apiResponse(false, customErrors.getMessage(), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()), null);
        }
    }

    /**
     * Submits the registration result built from an AttestationResultRequest. It uses the same
     * headers, body wrapping and decoding as the options calls, posted to S/attestation/result.
     */
    public void submitAttestationResult(Context context, String serverUrl, APIKeyPair keyPair,
                                        AttestationResultRequest request,
                                        ApiResponseCallback<ResultResponse> callback) {
        String licenseKey = keyPair.getEncryptedLicenseKey();
        String requestIdInPref = keyPair.getRequestId(context);
        String plainTextBody = BIDUtil.objectToJSONString(request, Boolean.TRUE);
        String encryptedBody = b_2.b().e(keyPair.serverKey(), keyPair.privateKey(), plainTextBody);

        if (!TextUtils.isEmpty(licenseKey) && !TextUtils.isEmpty(requestIdInPref) && !TextUtils.isEmpty(encryptedBody)) {
            ECDSAAPIDataRequest ecdsaRequestObject = new ECDSAAPIDataRequest(encryptedBody);

            String url = serverUrl + "/attestation/result";
            HttpRequest.PostRequestBuilder resultPostBuilder = new HttpRequest.PostRequestBuilder<>(url);
            resultPostBuilder.usePost();
            resultPostBuilder.addHeader("Content-Type", "application/json");
            resultPostBuilder.addHeader("licensekey", licenseKey);
            resultPostBuilder.addHeader("requestid", requestIdInPref);
            resultPostBuilder.addHeader("publickey", keyPair.publicKey());
            resultPostBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            resultPostBuilder.setBody(ecdsaRequestObject);

            new HttpRequest<>(resultPostBuilder).send(AttestationResponse.class, new HttpCallback<AttestationResponse>() {
                @Override
                public void onResponse(AttestationResponse response) {
                    if (response.status.equalsIgnoreCase("ok")) {
                        String decryptedTextData = b_2.b().d(keyPair.serverKey(), keyPair.privateKey(), response.data);
                        // The decoded payload is parsed into ResultResponse. There is no inner
                        // status check, so success is reported whenever the envelope status is
                        // "ok", whatever the payload contains.
                        ResultResponse resultResponse = BIDUtil.JSONStringToObject(decryptedTextData, ResultResponse.class);
                        callback.apiResponse(true, null, null, resultResponse);
                    } else {
                        // A non-ok envelope maps to ATTESTATION_RESULT_FAILED, and the callback
                        // receives null as its data.
                        ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.FIDO2.ATTESTATION_RESULT_FAILED.getCode(), ErrorManager.FIDO2.ATTESTATION_RESULT_FAILED.getMessage());
                        callback.apiResponse(false, response.errorMessage, errorResponse, null);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    ErrorManager.ErrorResponse errorResponse = BIDUtil.JSONStringToObject(error.body, ErrorManager.ErrorResponse.class);
                    if (errorResponse == null) {
                        errorResponse = new ErrorManager.ErrorResponse(error.code, error.message);
                    }
                    callback.apiResponse(false, errorResponse.getMessage(), errorResponse, null);
                }
            });
        } else {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_ENCRYPTION;
            callback.apiResponse(false, customErrors.getMessage(), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()), null);
        }
    }

    /**
     * Submits the sign-in result. The request arrives as an already serialized string, so the
     * caller must supply the exact JSON text to be sent.
     */
    public void submitAssertionResult(Context context, String serverUrl, APIKeyPair keyPair,
                                      String request,
                                      ApiResponseCallback<ResultResponse> callback) {
        String licenseKey = keyPair.getEncryptedLicenseKey();
        String requestIdInPref = keyPair.getRequestId(context);
        // There is no objectToJSONString step here: the caller's string goes straight into
        // b_2.b().e, and an empty output there leads to the K_ENCRYPTION branch.
        String encryptedBody = b_2.b().e(keyPair.serverKey(), keyPair.privateKey(), request);

        if (!TextUtils.isEmpty(licenseKey) && !TextUtils.isEmpty(requestIdInPref) && !TextUtils.isEmpty(encryptedBody)) {
            ECDSAAPIDataRequest ecdsaRequestObject = new ECDSAAPIDataRequest(encryptedBody);

            String url = serverUrl + "/assertion/result";
            HttpRequest.PostRequestBuilder resultPostBuilder = new HttpRequest.PostRequestBuilder<>(url);
            resultPostBuilder.usePost();
            resultPostBuilder.addHeader("Content-Type", "application/json");
            resultPostBuilder.addHeader("licensekey", licenseKey);
            resultPostBuilder.addHeader("requestid", requestIdInPref);
            resultPostBuilder.addHeader("publickey", keyPair.publicKey());
            resultPostBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            resultPostBuilder.setBody(ecdsaRequestObject);

            new HttpRequest<>(resultPostBuilder).send(AttestationResponse.class, new HttpCallback<AttestationResponse>() {
                @Override
                public void onResponse(AttestationResponse response) {
                    if (response.status.equalsIgnoreCase("ok")) {
                        String decryptedTextData = b_2.b().d(keyPair.serverKey(), keyPair.privateKey(), response.data);
                        ResultResponse resultResponse = BIDUtil.JSONStringToObject(decryptedTextData, ResultResponse.class);
                        callback.apiResponse(true, null, null, resultResponse);
                    } else {
                        // A non-ok envelope maps to ASSERTION_RESULT_FAILED. As in the other
                        // result call, a "ok" envelope is treated as success without looking
                        // inside the payload.
                        ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.FIDO2.ASSERTION_RESULT_FAILED.getCode(), ErrorManager.FIDO2.ASSERTION_RESULT_FAILED.getMessage());
                        callback.apiResponse(false, response.errorMessage, errorResponse, null);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    ErrorManager.ErrorResponse errorResponse = BIDUtil.JSONStringToObject(error.body, ErrorManager.ErrorResponse.class);
                    if (errorResponse == null) {
                        errorResponse = new ErrorManager.ErrorResponse(error.code, error.message);
                    }
                    callback.apiResponse(false, errorResponse.getMessage(), errorResponse, null);
                }
            });
        } else {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_ENCRYPTION;
            callback.apiResponse(false, customErrors.getMessage(), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()), null);
        }
    }

    /**
     * Links a key to a user by placing four identifiers in the URL path. It sends no body and
     * calls no b_2 method, so only the license key and request id are checked before sending.
     */
    public void linkFidoKey(Context context, String serverUrl, APIKeyPair keyPair, BIDTenant tenant, String sub, String disName, String base64KeyHash, ApiResponseCallback<FidoKeyLinkResponse> callback) {
        String licenseKey = keyPair.getEncryptedLicenseKey();
        String requestIdInPref = keyPair.getRequestId(context);
        if (!TextUtils.isEmpty(licenseKey) && !TextUtils.isEmpty(requestIdInPref)) {
            // The braces are placeholders filled from pathParams below, not literal text; each
            // name must match a key put into pathParams exactly.
            String url = serverUrl + "/link/community/{communityId}/did/{did}/user/{userId}/fidokey/{fidoKeyHash}";
            // Built with LinkRequestBuilder and without a usePost call, unlike the options and
            // result methods.
            HttpRequest.PostRequestBuilder resultPostBuilder = new HttpRequest.LinkRequestBuilder(url);
            resultPostBuilder.addHeader("Content-Type", "application/json");
            resultPostBuilder.addHeader("licensekey", licenseKey);
            resultPostBuilder.addHeader("requestid", requestIdInPref);
            resultPostBuilder.addHeader("publickey", keyPair.publicKey());

            resultPostBuilder.pathParams.put("communityId", tenant.getCommunityId());
            // The did slot takes sub and the userId slot takes disName. For example, sub "d1",
            // disName "u1" and hash "h1" fill the template as .../did/d1/user/u1/fidokey/h1 under
            // the tenant's community id.
            resultPostBuilder.pathParams.put("did", sub);
            resultPostBuilder.pathParams.put("userId", disName);
            resultPostBuilder.pathParams.put("fidoKeyHash", base64KeyHash);
            resultPostBuilder.authToken = AuthTokenHolder.getInstance().getToken();

            // The reply is read straight into FidoKeyLinkResponse with no decoding step, and on an
            // "ok" status that same object is passed to the callback.
            new HttpRequest<>(resultPostBuilder).send(FidoKeyLinkResponse.class, new HttpCallback<FidoKeyLinkResponse>() {
                @Override
                public void onResponse(FidoKeyLinkResponse response) {
                    if (response.status.equalsIgnoreCase("ok")) {
                        callback.apiResponse(true, null, null, response);
                    } else {
                        // A non-ok status maps to LINKING_FAILED with the server's errorMessage.
                        ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.FIDO2.LINKING_FAILED.getCode(), ErrorManager.FIDO2.LINKING_FAILED.getMessage());
                        callback.apiResponse(false, response.errorMessage, errorResponse, null);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    ErrorManager.ErrorResponse errorResponse = BIDUtil.JSONStringToObject(error.body, ErrorManager.ErrorResponse.class);
                    if (errorResponse == null) {
                        errorResponse = new ErrorManager.ErrorResponse(error.code, error.message);
                    }
                    callback.apiResponse(false, errorResponse.getMessage(), errorResponse, null);
                }
            });
        } else {
            // A missing license key or request id gives the same K_ENCRYPTION error that the
            // body-carrying methods use.
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_ENCRYPTION;
            callback.apiResponse(false, customErrors.getMessage(), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()), null);
        }
    }

    /**
     * Removes a key by community, user and key hash in the URL path. Like linkFidoKey, it sends no
     * body and reads an undecoded FidoKeyLinkResponse.
     */
    public void unregisterFidoKey(Context context, String serverUrl, APIKeyPair keyPair, BIDTenant tenant, BIDLinkedAccount linkedAccount, String base64KeyHash, ApiResponseCallback<FidoKeyLinkResponse> callback) {
        String licenseKey = keyPair.getEncryptedLicenseKey();
        String requestIdInPref = keyPair.getRequestId(context);
        if (!TextUtils.isEmpty(licenseKey) && !TextUtils.isEmpty(requestIdInPref)) {
            // Reads the account's dguid only if the linked account has an account object;
            // otherwise dguid is null.
            String dguid = linkedAccount.getAccount() != null ? linkedAccount.getAccount().getDguid() : null;
            // The dguid wins when present. An account with dguid "g1" and userId "u1" yields "g1",
            // while a null or "" dguid falls back to "u1".
            String user = TextUtils.isEmpty(dguid) ? linkedAccount.getUserId() : dguid;
            // The identifier slot receives base64KeyHash; the communityId and userId slots are
            // filled from the tenant and the user chosen above.
            String url = serverUrl + "/unregister/community/{communityId}/user/{userId}/did_or_fidokey/{identifier}";
            // DeleteRequestBuilder is held in a PostRequestBuilder variable, so it shares the same
            // headers, pathParams and authToken fields as the link builder.
            HttpRequest.PostRequestBuilder resultPostBuilder = new HttpRequest.DeleteRequestBuilder(url);
            resultPostBuilder.addHeader("Content-Type", "application/json");
            resultPostBuilder.addHeader("licensekey", licenseKey);
            resultPostBuilder.addHeader("requestid", requestIdInPref);
            resultPostBuilder.addHeader("publickey", keyPair.publicKey());

            resultPostBuilder.pathParams.put("communityId", tenant.getCommunityId());
            resultPostBuilder.pathParams.put("userId", user);
            resultPostBuilder.pathParams.put("identifier", base64KeyHash);
            resultPostBuilder.authToken = AuthTokenHolder.getInstance().getToken();

            new HttpRequest<>(resultPostBuilder).send(FidoKeyLinkResponse.class, new HttpCallback<FidoKeyLinkResponse>() {
                @Override
                public void onResponse(FidoKeyLinkResponse response) {
                    if (response.status.equalsIgnoreCase("ok")) {
                        callback.apiResponse(true, null, null, response);
                    } else {
                        // A non-ok status maps to UNLINKING_FAILED with the server's errorMessage.
                        ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.FIDO2.UNLINKING_FAILED.getCode(), ErrorManager.FIDO2.UNLINKING_FAILED.getMessage());
                        callback.apiResponse(false, response.errorMessage, errorResponse, null);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    ErrorManager.ErrorResponse errorResponse = BIDUtil.JSONStringToObject(error.body, ErrorManager.ErrorResponse.class);
                    if (errorResponse == null) {
                        errorResponse = new ErrorManager.ErrorResponse(error.code, error.message);
                    }
                    callback.apiResponse(false, errorResponse.getMessage(), errorResponse, null);
                }
            });
        } else {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_ENCRYPTION;
            callback.apiResponse(false, customErrors.getMessage(), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()), null);
        }
    }

    /**
     * Serialized by objectToJSONString in requestAssertionOptions before being passed to
     * b_2.b().e; the field names become the JSON keys.
     */
    @Keep
    public static class AssertionOptionsRequest {
        public String dns;
        public String communityId;
        public String displayName;
        public String username;
        public String tenantId;
    }

    /**
     * Request for registration options. It carries the same identity fields as
     * AssertionOptionsRequest, plus the attestation string and the authenticator selection.
     */
    @Keep
    public static class AttestationOptionsRequest {
        public String attestation;
        public AuthenticatorSelection authenticatorSelection;
        public String dns;
        public String communityId;
        public String displayName;
        public String username;
        public String tenantId;
    }

    /**
     * Nested as authenticatorSelection in AttestationOptionsRequest. A boolean left unset
     * serializes as false.
     */
    @Keep
    public static class AuthenticatorSelection {
        public boolean requireResidentKey;
    }

    /**
     * Outer reply shared by all four options and result calls. Only status and errorMessage are
     * read directly, and data must go through b_2.b().d first.
     */
    @Keep
    public class AttestationResponse {
        public String status;
        public String errorMessage;
        public String data;
    }

    /**
     * Reply model for link and unregister, used as is. The success object passed to the callback
     * is this instance.
     */
    @Keep
    public class FidoKeyLinkResponse {
        public String status;
        public String errorMessage;
    }

    /**
     * Parsed from the decoded data of both result calls. Fields absent from that JSON stay null.
     */
    @Keep
    public class ResultResponse {
        public String sub;
        public String authenticatorId;

    }

    /**
     * Serialized by objectToJSONString in submitAttestationResult; response nests an
     * AuthenticatorResponse.
     */
    @Keep
    public static class AttestationResultRequest {
        public String dns;
        public String authenticatorAttachment;
        public String communityId;
        public String type;
        /**
         * Gson maps the JSON key "id" to this field, so renaming the field does not change the
         * wire format.
         */
        @SerializedName("id")
        public String attestationResultRequestId;
        public String rawId;
        private JSONObject getClientExtensionResults;
        public String tenantId;
        public AuthenticatorResponse response;

    }
    //End of Attestation Result Request

    @Keep
    public static class AuthenticatorResponse {
        /**
         * The fields of AuthenticatorResponse, which fills the response field of
         * AttestationResultRequest; attestationObject and clientDataJSON are carried as strings.
         */
        private JSONObject getAuthenticatorData;
        public String attestationObject;
        private JSONObject getPublicKey;
        private JSONObject getPublicKeyAlgorithm;
        public String clientDataJSON;
        private JSONObject getTransports;
    }

    /**
     * Parsed from the decoded payload in requestAttestationOptions. Its own status and
     * errorMessage drive the second check there.
     */
    @Keep
    public class AttestationOptionsData {
        public String attestation;
        private AttestationAuthSelector authenticatorSelection;
        public long timeout;
        /**
         * Filled from the JSON key "rp".
         */
        @SerializedName("rp")
        public AttestationRP attestationRp;
        public String challenge;
        public AttestationUser user;
        /**
         * Gson leaves a list null when its key is absent from the JSON, so an empty list and a
         * missing list arrive differently.
         */
        public ArrayList<AttestationPubKeyCredParam> pubKeyCredParams;
        public ArrayList<AttestationExcludeCredential> excludeCredentials;
        public String status;
        public String errorMessage;
    }

    /**
     * Target type for the options payload's authenticatorSelection, which differs from the
     * request-side AuthenticatorSelection.
     */
    @Keep
    public class AttestationAuthSelector {
        public String authenticatorAttachment;
        public String userVerification;
    }

    /**
     * One element of excludeCredentials; credId is filled from the JSON key "id".
     */
    @Keep
    public class AttestationExcludeCredential {
        @SerializedName("id")
        public String credId;
        private String type;
        private String transports;
    }

    /**
     * One element of pubKeyCredParams; the JSON key "alg" is read as an int into algorithm.
     */
    @Keep
    public class AttestationPubKeyCredParam {
        public String type;
        @SerializedName("alg")
        public int algorithm;
    }

    /**
     * Target type of the "rp" object; rpId comes from its "id" key.
     */
    @Keep
    public class AttestationRP {
        public String name;
        @SerializedName("id")
        public String rpId;


    }

    /**
     * Target type of the options payload's user; userId comes from its "id" key.
     */
    @Keep
    public class AttestationUser {
        public String name;
        public String displayName;
        @SerializedName("id")
        public String userId;


    }
    //End of Attestation Options Data
}
