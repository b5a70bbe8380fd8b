/*
 * Sends an account's push id, provider and device map to its tenant's device-update endpoint for
 * the SDK's DID. The work is an asynchronous chain. Tenant and community ids come from the linked
 * account or, when it has none, from TenantInfoApi. The tenant's server public keys are then
 * fetched, and a kind-0 CallbackDispatcher routes that reply back through
 * forwardPublicKeysFetched. The key pair is rebuilt with the fetched server key before the update
 * is posted. Each failure along the way is reported to the caller's callback and ends the chain.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.updateAccountInfo;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.HashMap;

import network.HttpRequest;

import errors.ApiError;

import listeners.StringResponseListener;

import auth.AuthTokenHolder;

public class UpdateAccountInfoAPIs {

    /**
     * Body of the device-update post; communityId and tenantId come from the tenant resolved
     * earlier in the chain.
     */
    @Keep
    public static class UpdateAccountInfoRequest {
        public String communityId;
        public String tenantId;
        public String pushid;
        public String provider;
        public HashMap<String, Object> device;
    }

    /**
     * The chain keeps no per-call state on this singleton; everything travels through parameters
     * and the dispatcher.
     */
    private static UpdateAccountInfoAPIs instance = null;

    private UpdateAccountInfoAPIs() {
    }

    public static UpdateAccountInfoAPIs getInstance() {
        if (instance == null) instance = new UpdateAccountInfoAPIs();
        return instance;
    }

    /**
     * Updates the account's device info on its tenant, fetching the tenant info first when the account has none.
     *
     * @param context Context of the application
     * @param apiKeyPair {@code APIKeyPair} mainly containing publicKey, licenseKey for encryption
     * @param account {@code BIDLinkedAccount} to update
     * @param device device info
     * @param pushId push id
     * @param provider provider sent with the push id
     * @param callback {@code ApiResponseCallback<String>}
     */
    public void updateAccountInfo(Context context, APIKeyPair apiKeyPair, BIDLinkedAccount account,
                                  HashMap<String, Object> device, String pushId, String provider, ApiResponseCallback<String> callback) {

        // Built from the account's origin; one of the two branches below fills in its tenant and
        // community ids before any public key fetch.
        BIDTenant tenant = new BIDTenant(account.getOrigin().tag, account.getOrigin().community, account.getOrigin().api);
        // With no linked account record there are no stored ids, so they come from the tenant-info
        // lookup, which may answer from its cache.
        if (account.getAccount() == null) {
            TenantInfoApi.getInstance().fetchTenantInfo(tenant, ((isSuccess, message, error, dataModel) -> onTenantInfoFetched(
                    callback, tenant, context, apiKeyPair, device, pushId, provider,
                    isSuccess, message, error, dataModel)));
        }
        else {
            tenant.setTenantId(account.getAccount().getTenantId());
            tenant.setCommunityId(account.getAccount().getCommunityId());
            fetchPublicKeyThenUpdate(context, apiKeyPair, device, pushId, provider, tenant, callback);
        }
    }

    private void onTenantInfoFetched(ApiResponseCallback<String> callback, BIDTenant tenant, Context context,
                                     APIKeyPair apiKeyPair, HashMap<String, Object> device, String pushId,
                                     String provider, boolean isSuccess, String message, ErrorManager.ErrorResponse error,
                                     TenantInfoApi.FetchTenantInfoResponse dataModel) {
        // On failure the lookup's own message and error are discarded and replaced by
        // K_TENANT_REGISTRATION_FAIL.
        if (isSuccess) {
            // The tenant id comes from the reply's tenant object and the community id from its
            // community object.
            tenant.setTenantId(dataModel.getTenant().id);
            tenant.setCommunityId(dataModel.getCommunity().id);
            fetchPublicKeyThenUpdate(context, apiKeyPair, device, pushId, provider, tenant, callback);
        } else {
            callback.apiResponse(false, null,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_TENANT_REGISTRATION_FAIL.getCode(),
                            ErrorManager.CustomErrors.K_TENANT_REGISTRATION_FAIL.getMessage()
                    ), null
            );
        }
    }

    /**
     * Final step of the chain; apiKeyPair here is the rebuilt pair from onPublicKeysFetched, which
     * holds the server public key.
     */
    private void sendAccountInfoUpdate(Context context, APIKeyPair apiKeyPair, HashMap<String, Object> device,
                                       String pushId, String provider, BIDTenant tenant, ApiResponseCallback<String> callback) {

        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(context);

        // Both values are obtained from that rebuilt pair. If either is null or empty, nothing is
        // sent and K_ENCRYPTION is reported.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(encryptedLicenseKey)) {
            callback.apiResponse(
                    false,
                    null,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_ENCRYPTION.getCode(), ErrorManager.CustomErrors.K_ENCRYPTION.getMessage()),
                    null
            );
            return;
        }

        UpdateAccountInfoRequest updateAccountInfoRequest = new UpdateAccountInfoRequest();
        updateAccountInfoRequest.communityId = tenant.getCommunityId();
        updateAccountInfoRequest.tenantId = tenant.getTenantId();
        updateAccountInfoRequest.pushid = pushId;
        updateAccountInfoRequest.provider = provider;
        updateAccountInfoRequest.device = device;
        // replace binds to the path literal before concatenation, so only the {did} placeholder in
        // the path is substituted, using the DID from the BlockIDSDK singleton.
        String url = tenant.getDns() + "/api/r2/devices/did/{did}/update".replace("{did}", BlockIDSDK.getInstance().getDID());

        HttpRequest.PostRequestBuilder postRequestBuilder = new HttpRequest.PostRequestBuilder(url);
        postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());
        postRequestBuilder.addHeader("licensekey", encryptedLicenseKey);
        postRequestBuilder.addHeader("requestid", requestId);
        postRequestBuilder.addHeader("Content-Type", "application/json");
        postRequestBuilder.addHeader("Connection", "Keep-Alive");
        postRequestBuilder.addJsonBody(updateAccountInfoRequest);
        postRequestBuilder.applyDefaults();
        postRequestBuilder.client = AuthTokenHolder.getInstance().getClient();

        HttpRequest<String> httpRequest = new HttpRequest<>(postRequestBuilder);
        httpRequest.getAsString(new StringResponseListener() {
            @Override
            public void onError(ApiError error) {
                // The ErrorResponse carries the raw error body when there is one, otherwise the
                // error message; the message argument is always the error message.
                callback.apiResponse(
                        false,
                        error.getMessage(),
                        new ErrorManager.ErrorResponse(error.errorCode,
                                error.errorBody == null ? error.getMessage() : error.errorBody),
                        null
                );
            }

            @Override
            public void onResponse(String response) {
                // On success the raw response text is the data model.
                callback.apiResponse(true, null, null, response);
            }
        });
    }

    private void fetchPublicKeyThenUpdate(Context context, APIKeyPair apiKeyPair, HashMap<String, Object> device,
                                                 String pushId, String provider, BIDTenant tenant, ApiResponseCallback<String> callback){
        // The keys are looked up by the tenant's dns, community and tag. The dispatcher captures
        // every argument so the chain can resume in onPublicKeysFetched.
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(tenant.getDns(), tenant.getCommunity(), tenant.getTenantTag(), new CallbackDispatcher(
                this, callback, apiKeyPair, context, device, pushId, provider, tenant
        ));
    }

    private void onPublicKeysFetched(ApiResponseCallback<String> callback, APIKeyPair apiKeyPair, Context context, HashMap<String, Object> device,
                                     String pushId, String provider, BIDTenant tenant, boolean isSuccess, String message,
                                     ErrorManager.ErrorResponse apiErrorResponse, ServerPublicKeys dataModel) {
        // A key-fetch failure passes the fetcher's ErrorResponse through unchanged but drops its
        // message.
        if (!isSuccess) {
            callback.apiResponse(false, null, apiErrorResponse, null);
        } else {
            // License key, private key and public key are copied from the caller's pair, and the
            // fetched server public key is added as the fourth argument.
            APIKeyPair keyPair = new APIKeyPair(apiKeyPair.licenseKey(), apiKeyPair.privateKey(), apiKeyPair.publicKey(), dataModel.getPublicKey());
            sendAccountInfoUpdate(context, keyPair, device, pushId, provider, tenant, callback);
        }
    }

    /**
     * Entry point for {@link CallbackDispatcher} once the server public keys have been fetched.
     */
    public static void forwardPublicKeysFetched(UpdateAccountInfoAPIs updateAccountInfoAPIs, ApiResponseCallback callback,
                                                APIKeyPair apiKeyPair, Context context, HashMap device, String pushId,
                                                String provider, BIDTenant tenant, boolean isSuccess, String message,
                                                ErrorManager.ErrorResponse apiErrorResponse, ServerPublicKeys dataModel) {
        // Static so CallbackDispatcher, which holds this instance only as an Object slot, can
        // reach the private onPublicKeysFetched; it does nothing but forward.
        updateAccountInfoAPIs.onPublicKeysFetched(callback, apiKeyPair, context, device, pushId, provider, tenant,
                isSuccess, message, apiErrorResponse, dataModel);
    }
}
