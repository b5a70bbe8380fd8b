/*
 * Issues and renews SCEP certificates for a linked account against the account's origin server.
 * Each public entry point first fetches the community's server public keys through PublicKeyAPIs
 * and builds a new APIKeyPair carrying the fetched server key. Only then does it post to
 * scep/request or scep/check. When the reply's status is "issued" or "renewed", its data field is
 * passed to b_2 with the server and private keys. The result is mapped to AccessCodeRedeemResponse
 * and copied into the given BIDLinkedAccount, which is changed in place and handed back. Results
 * reach the caller through ResponseRouter or MultiCallback wrappers and the notify helpers.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.scep;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bumptech.glide.manager.b_2;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeRedeemResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import app.callbacks.MultiCallback;

import strings.UrlStringBuilder;

import network.HttpRequest;

import errors.ApiError;

import listener.HttpCallback;

import auth.AuthTokenHolder;

public class SCEPCertificateManager {

    /**
     * Created lazily by getInstance. The manager holds no per-request state; each flow carries its
     * data in parameters and callbacks.
     */
    private static SCEPCertificateManager instance = null;

    private SCEPCertificateManager() {}

    public static SCEPCertificateManager getInstance() {

        if (instance == null) {
            instance = new SCEPCertificateManager();
        }
        return instance;
    }

    /**
     * Renews the account's certificate. With a null account the method returns without calling the
     * callback, and getOrigin() must be non-null. The tenant built from the origin's tag,
     * community and api supplies the DNS, community and tag for the key fetch, whose result
     * continues in renewAfterKeys.
     */
    public void renewCertificate(
            Context context,
            APIKeyPair keyPair,
            BIDLinkedAccount linkedAccount,
            String didDocument,
            final ApiResponseCallback<BIDLinkedAccount> callback) {

        if (null == linkedAccount) {
            return;
        }

        BIDTenant tenant =
                new BIDTenant(
                        linkedAccount.getOrigin().getTag(),
                        linkedAccount.getOrigin().getCommunity(),
                        linkedAccount.getOrigin().getApi());

        PublicKeyAPIs.getInstance()
                .fetchServerPublicKeys(
                        tenant.getDns(),
                        tenant.getCommunity(),
                        tenant.getTenantTag(),
                        (success, message, error, object) -> renewAfterKeys(callback, keyPair, context, linkedAccount, didDocument, success, message, error, object));
    }

    /**
     * Runs after the key fetch. On success it keeps the license, private and public keys of
     * keyPair, puts the fetched server key in the fourth slot and drops the original fourth value.
     * It then calls requestRenewal with the callback wrapped in a MultiCallback of kind 3.
     * Otherwise the fetch's message and error go straight to the caller, e.g. a success flag with
     * a null object produces false with a null message and a null error.
     */
    private void renewAfterKeys(ApiResponseCallback callback, APIKeyPair keyPair, Context context, BIDLinkedAccount linkedAccount, String didDocument, boolean k, String s, ErrorManager.ErrorResponse j, ServerPublicKeys ServerPublicKeys) {
        if (k && ServerPublicKeys != null) {
            APIKeyPair newKeys =
                    new APIKeyPair(
                            keyPair.licenseKey(),
                            keyPair.privateKey(),
                            keyPair.publicKey(),
                            ServerPublicKeys.getPublicKey());
            requestRenewal(context, newKeys, linkedAccount, didDocument, new MultiCallback(callback, 3));
        } else {
            callback.apiResponse(false, s, j, null);
        }
    }

    /**
     * Issues a first certificate. It has the same null-account rule and tenant derivation as
     * renewCertificate and continues in issueAfterKeys.
     */
    public void issueCertificate(
            Context context,
            APIKeyPair keyPair,
            BIDLinkedAccount linkedAccount,
            String didDocument,
            final ApiResponseCallback<BIDLinkedAccount> callback) {

        if (null == linkedAccount) {
            return;
        }

        BIDTenant tenant =
                new BIDTenant(
                        linkedAccount.getOrigin().getTag(),
                        linkedAccount.getOrigin().getCommunity(),
                        linkedAccount.getOrigin().getApi());

        PublicKeyAPIs.getInstance()
                .fetchServerPublicKeys(
                        tenant.getDns(),
                        tenant.getCommunity(),
                        tenant.getTenantTag(),
                        (success, message, error, object) -> issueAfterKeys(callback, keyPair, context, linkedAccount, didDocument, success, message, error, object));
    }

    /**
     * Mirrors renewAfterKeys, but calls requestIssuance through a ResponseRouter of kind 0, so the
     * final result passes through deliverIssuance and notifyIssuance.
     */
    private void issueAfterKeys(ApiResponseCallback callback, APIKeyPair keyPair, Context context, BIDLinkedAccount linkedAccount, String didDocument, boolean k, String s, ErrorManager.ErrorResponse j, ServerPublicKeys ServerPublicKeys) {
        if (k && ServerPublicKeys != null) {
            APIKeyPair newKeys =
                    new APIKeyPair(
                            keyPair.licenseKey(),
                            keyPair.privateKey(),
                            keyPair.publicKey(),
                            ServerPublicKeys.getPublicKey());
            requestIssuance(
                    context, newKeys, linkedAccount, didDocument, new ResponseRouter(callback, 0));
        } else {
            callback.apiResponse(false, s, j, null);
        }
    }

    /**
     * On success it drops any message or error and reports only the account. On failure it passes
     * the message and error on with a null account.
     */
    private static void notifyIssuance(ApiResponseCallback callback, boolean k, String s, ErrorManager.ErrorResponse j, BIDLinkedAccount BIDLinkedAccount) {
        if (!k) {
            callback.apiResponse(false, s, j, null);
        } else {
            callback.apiResponse(true, null, null, BIDLinkedAccount);
        }
    }

    /**
     * Applies the same rule as notifyIssuance, on the renewal path.
     */
    private static void notifyRenewal(ApiResponseCallback callback, boolean k, String s, ErrorManager.ErrorResponse j, BIDLinkedAccount BIDLinkedAccount) {
        if (!k) {
            callback.apiResponse(false, s, j, null);
        } else {
            callback.apiResponse(true, null, null, BIDLinkedAccount);
        }
    }

    /**
     * Public entry point that lets wrapper callbacks outside this class reach notifyRenewal.
     */
    public static void deliverRenewal(ApiResponseCallback callback, boolean k, String s, ErrorManager.ErrorResponse j, BIDLinkedAccount BIDLinkedAccount) {
        notifyRenewal(callback, k, s, j, BIDLinkedAccount);
    }

    /**
     * Public entry point to notifyIssuance; ResponseRouter kind 0 calls it with the issuance
     * result.
     */
    public static void deliverIssuance(ApiResponseCallback callback, boolean k, String s, ErrorManager.ErrorResponse j, BIDLinkedAccount BIDLinkedAccount) {
        notifyIssuance(callback, k, s, j, BIDLinkedAccount);
    }

    /**
     * Posts a renewal check for the account. The reply either refreshes the account from the
     * returned payload or only updates its expiry.
     */
    private void requestRenewal(
            Context context,
            APIKeyPair keyPair,
            BIDLinkedAccount linkedAccount,
            String didDocument,
            final ApiResponseCallback<BIDLinkedAccount> callback) {

        // Both values must be non-empty. If either is empty, the callback gets K_ENCRYPTION and no
        // request is sent.
        String encLKey = keyPair.getEncryptedLicenseKey();
        String reqId = keyPair.getRequestId(context);
        if (TextUtils.isEmpty(encLKey) || TextUtils.isEmpty(reqId)) {
            callback.apiResponse(
                    false,
                    ErrorManager.CustomErrors.K_ENCRYPTION.getMessage(),
                    new ErrorManager.ErrorResponse(
                            ErrorManager.CustomErrors.K_ENCRYPTION.getCode(),
                            ErrorManager.CustomErrors.K_ENCRYPTION.getMessage()),
                    null);
            return;
        }

        // The body identifies the account by DID document, user id, smartcard hash (sent as
        // ipfs_hash) and account. Issuance sends the same shape without ipfs_hash.
        SCEPCheckRequest requestBody = new SCEPCheckRequest();
        requestBody.did = didDocument;
        requestBody.userId = linkedAccount.getUserId();
        requestBody.ipfs_hash = linkedAccount.getSmartcardhash();
        requestBody.account = linkedAccount.getAccount();
        // The {communityName} placeholder stays in the URL text, and the community is supplied
        // through pathParameters under the same name.
        String api =
                UrlStringBuilder.appendAll(
                        new StringBuilder(),
                        linkedAccount.getOrigin().api,
                        "/api/r1/community/{communityName}/scep/check");
        HttpRequest.PostRequestBuilder<SCEPCertificateManager> postRequestBuilder =
                new HttpRequest.PostRequestBuilder<>(api);
        String community = linkedAccount.getOrigin().getCommunity();
        postRequestBuilder.pathParameters.put("communityName", community);
        // The tenant tag, caller public key, encrypted license key and request id travel as
        // headers, not in the body.
        postRequestBuilder.addHeader("X-TenantTag", linkedAccount.getOrigin().tag);
        postRequestBuilder.addHeader("publickey", keyPair.publicKey());
        postRequestBuilder.addHeader("licensekey", encLKey);
        postRequestBuilder.addHeader("Content-Type", "application/json");
        postRequestBuilder.addHeader("requestid", reqId);
        postRequestBuilder.setBody(requestBody);
        postRequestBuilder.httpClient = AuthTokenHolder.getInstance().getHttpClient();
        HttpRequest<SCEPCertificateManager> authCreateRequest =
                new HttpRequest<>(postRequestBuilder);

        authCreateRequest.getAsObject(
                SCEPCheckResponse.class,
                new HttpCallback<SCEPCheckResponse>() {
                    @Override
                    public void onResponse(SCEPCheckResponse response) {
                        // Status is compared ignoring case, so "RENEWED" also takes this branch.
                        // Any other status also ends in success, through the else branch.
                        if (response.status.equalsIgnoreCase("renewed")) {
                            // Passes the server key held in the new key pair, the private key and
                            // the response data to b_2. An empty or null result is reported as
                            // K_DECRYPTION.
                            String decryptedString =
                                    b_2.b()
                                            .d(keyPair.serverKey(), keyPair.privateKey(), response.data);

                            if (TextUtils.isEmpty(decryptedString)) {
                                callback.apiResponse(
                                        false,
                                        ErrorManager.CustomErrors.K_DECRYPTION.getMessage(),
                                        new ErrorManager.ErrorResponse(
                                                ErrorManager.CustomErrors.K_DECRYPTION.getCode(),
                                                ErrorManager.CustomErrors.K_DECRYPTION.getMessage()),
                                        null);
                                return;
                            }
                            // The result is read as an AccessCodeRedeemResponse. Its origin, user
                            // id, SCEP hash, SCEP private key, expiry, auth page and account
                            // overwrite the caller's object in place, so the caller's reference
                            // reflects the change even without the callback's object.
                            AccessCodeRedeemResponse responseDecoded =
                                    BIDUtil.JSONStringToObject(
                                            decryptedString, AccessCodeRedeemResponse.class);
                            linkedAccount.setOrigin(responseDecoded.getOrigin());
                            linkedAccount.setUserId(responseDecoded.getUserId());
                            linkedAccount.setSmartcardhash(responseDecoded.getScep_hash());
                            linkedAccount.setSceptoken(responseDecoded.getScep_privatekey());
                            linkedAccount.setScepExpiry(responseDecoded.getScepExpiry());
                            // The auth page is taken from the newly decoded origin, the same one
                            // set on the account above.
                            linkedAccount.setAuthPage(responseDecoded.getOrigin().authPage);
                            linkedAccount.setAccount(responseDecoded.getAccount());
                            callback.apiResponse(true, null, null, linkedAccount);
                        } else {
                            // For other statuses only a non-empty expiry is copied. An empty or
                            // null expiry leaves the account untouched, and success is still
                            // reported.
                            if (!TextUtils.isEmpty(response.expiry)) {
                                linkedAccount.setScepExpiry(response.expiry);
                            }
                            callback.apiResponse(true, null, null, linkedAccount);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // An error body that maps to ErrorResponse supplies the message, and
                        // otherwise the transport message is used. The code comes from the
                        // ApiError in both cases.
                        ErrorManager.ErrorResponse errorResponse =
                                BIDUtil.JSONStringToObject(error.body, ErrorManager.ErrorResponse.class);
                        String err = null != errorResponse ? errorResponse.getMessage() : error.message;
                        callback.apiResponse(
                                false, err, new ErrorManager.ErrorResponse(error.code, err), null);
                    }
                });
    }

    /**
     * Requests a new certificate. It is public, so callers can reach it without the key fetch; the
     * key pair passed must then supply serverKey() for the issued branch.
     */
    public void requestIssuance(
            Context context,
            APIKeyPair keyPair,
            BIDLinkedAccount linkedAccount,
            String didDocument,
            final ApiResponseCallback<BIDLinkedAccount> callback) {

        String encLKey = keyPair.getEncryptedLicenseKey();
        String reqId = keyPair.getRequestId(context);
        if (TextUtils.isEmpty(encLKey) || TextUtils.isEmpty(reqId)) {
            callback.apiResponse(
                    false,
                    ErrorManager.CustomErrors.K_ENCRYPTION.getMessage(),
                    new ErrorManager.ErrorResponse(
                            ErrorManager.CustomErrors.K_ENCRYPTION.getCode(),
                            ErrorManager.CustomErrors.K_ENCRYPTION.getMessage()),
                    null);
            return;
        }

        // Unlike renewal, ipfs_hash is left unset here.
        SCEPCheckRequest requestBody = new SCEPCheckRequest();
        requestBody.account = linkedAccount.getAccount();
        requestBody.did = didDocument;
        requestBody.userId = linkedAccount.getUserId();
        String api =
                UrlStringBuilder.appendAll(
                        new StringBuilder(),
                        linkedAccount.getOrigin().api,
                        "/api/r1/community/{communityName}/scep/request");
        HttpRequest.PostRequestBuilder<SCEPCertificateManager> postRequestBuilder =
                new HttpRequest.PostRequestBuilder<>(api);
        String community = linkedAccount.getOrigin().getCommunity();
        postRequestBuilder.pathParameters.put("communityName", community);
        postRequestBuilder.addHeader("X-TenantTag", linkedAccount.getOrigin().tag);
        postRequestBuilder.addHeader("publickey", keyPair.publicKey());
        postRequestBuilder.addHeader("licensekey", encLKey);
        postRequestBuilder.addHeader("Content-Type", "application/json");
        postRequestBuilder.addHeader("requestid", reqId);
        postRequestBuilder.setBody(requestBody);
        postRequestBuilder.httpClient = AuthTokenHolder.getInstance().getHttpClient();
        HttpRequest<SCEPCertificateManager> authCreateRequest =
                new HttpRequest<>(postRequestBuilder);

        authCreateRequest.getAsObject(
                SCEPCheckResponse.class,
                new HttpCallback<SCEPCheckResponse>() {
                    @Override
                    public void onResponse(SCEPCheckResponse response) {
                        // Only "issued", in any letter case, leads to the payload being decoded
                        // and applied.
                        if (response.status.equalsIgnoreCase("issued")) {
                            String decryptedString =
                                    b_2.b()
                                            .d(keyPair.serverKey(), keyPair.privateKey(), response.data);

                            if (TextUtils.isEmpty(decryptedString)) {
                                callback.apiResponse(
                                        false,
                                        ErrorManager.CustomErrors.K_DECRYPTION.getMessage(),
                                        new ErrorManager.ErrorResponse(
                                                ErrorManager.CustomErrors.K_DECRYPTION.getCode(),
                                                ErrorManager.CustomErrors.K_DECRYPTION.getMessage()),
                                        null);
                                return;
                            }
                            AccessCodeRedeemResponse responseDecoded =
                                    BIDUtil.JSONStringToObject(
                                            decryptedString, AccessCodeRedeemResponse.class);
                            linkedAccount.setOrigin(responseDecoded.getOrigin());
                            linkedAccount.setUserId(responseDecoded.getUserId());
                            linkedAccount.setSmartcardhash(responseDecoded.getScep_hash());
                            linkedAccount.setSceptoken(responseDecoded.getScep_privatekey());
                            linkedAccount.setScepExpiry(responseDecoded.getScepExpiry());
                            linkedAccount.setAuthPage(responseDecoded.getOrigin().authPage);
                            linkedAccount.setAccount(responseDecoded.getAccount());
                            callback.apiResponse(true, null, null, linkedAccount);
                        } else {
                            // Any other status reports success with the account unchanged; unlike
                            // renewal, the response expiry is not copied.
                            callback.apiResponse(true, null, null, linkedAccount);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Error handling matches requestRenewal: a parsed body message is
                        // preferred, and the code comes from the ApiError.
                        ErrorManager.ErrorResponse errorResponse =
                                BIDUtil.JSONStringToObject(error.body, ErrorManager.ErrorResponse.class);
                        String err = null != errorResponse ? errorResponse.getMessage() : error.message;
                        callback.apiResponse(
                                false, err, new ErrorManager.ErrorResponse(error.code, err), null);
                    }
                });
    }

    @Keep
    public class SCEPCheckRequest {

        public String did;
        public String userId;
        /**
         * Carries the smartcard hash on renewal and stays null on issuance.
         */
        public String ipfs_hash;
        public BIDAccount account;

        private SCEPCheckRequest() {}
    }

    @Keep
    public class SCEPCheckResponse {

        public boolean isValid;
        public String status;
        public String data;
        public String expiry;
        public String publicKey;

        private SCEPCheckResponse() {}
    }
}
