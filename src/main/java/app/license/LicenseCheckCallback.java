/*
 * Serves as a callback for two unrelated flows and stores their values in six fields typed as
 * Object. When built with the LicenseManager constructor, apiResponse receives the license
 * service's public key. It builds a key pair that carries that key, encrypts the license key and
 * sends the license-check HTTP request, whose result goes to a LicenseResponseHandler. When built
 * with the SDK constructor, onKeyLinkOutcome hands the stored values and the outcome to the SDK's
 * unlink step. Each method casts the fields to the types its own constructor stores, so it works
 * only on an instance built for its flow.
 */
package app.license;

import android.content.Context;
import android.text.TextUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper.KeyLinkCallback;

import java.util.Objects;

import auth.AuthTokenHolder;
import network.HttpRequest;

public final
class LicenseCheckCallback implements ApiResponseCallback, KeyLinkCallback {
    /**
     * Typed Object so either constructor can fill it; the meaning depends on which constructor
     * ran, e.g. context holds an Android Context in the license flow but the unlink callback in
     * the unlink flow.
     */
    public final Object owner;
    public final APIKeyPair keyPair;
    public final Object context;
    public final Object tenant;
    public final Object sdResponse;
    public final Object callback;

    @Override
    public final void apiResponse(final boolean b, final String s, final ErrorManager.ErrorResponse errorResponse, final Object o) {
        final LicenseManager licenseManager = (LicenseManager) owner;
        final APIKeyPair apiKeyPair = keyPair;
        final Context context = (Context) this.context;
        final BIDTenant bidTenant = (BIDTenant) this.tenant;
        final CaaSAPIs.SDResponse sdResponse = (CaaSAPIs.SDResponse) this.sdResponse;
        final ApiResponseCallback apiResponseCallback = (ApiResponseCallback) callback;
        // The payload of the public key lookup; it is only read when b is true.
        final PublicKeyAPIs.ServicePublicKeyResponse servicePublicKeyResponse = (PublicKeyAPIs.ServicePublicKeyResponse) o;
        // Fails fast with NullPointerException if the instance was built with a null owner.
        Objects.requireNonNull(licenseManager);
        if (b) {
            // The new pair keeps the caller's license, private and public keys and adds the
            // service public key as its fourth part; the encrypted license key and request id
            // below come from this pair.
            final APIKeyPair authCred = new APIKeyPair(apiKeyPair.licenseKey(), apiKeyPair.privateKey(), apiKeyPair.publicKey(), servicePublicKeyResponse.publicKey);
            final String licenses = sdResponse.licenses;
            final String encryptedLicenseKey = authCred.getEncryptedLicenseKey();
            final String requestId = authCred.getRequestId(context);
            // The request is not sent unless both header values exist; the caller then gets an
            // encryption error with a null payload.
            if (TextUtils.isEmpty(encryptedLicenseKey) || TextUtils.isEmpty(requestId)) {
                final ErrorManager.CustomErrors kEncryption = ErrorManager.CustomErrors.K_ENCRYPTION;
                apiResponseCallback.apiResponse(false, kEncryption.getMessage(), new ErrorManager.ErrorResponse(kEncryption.getCode(), kEncryption.getMessage()), null);
                return;
            }
            // The URL is the license service base address from the service directory response
            // followed by the path template, e.g. a base ending in "/api" gives
            // "/api/community/{communityId}/licensecheck" before the placeholder is filled from
            // pathParameters.
            HttpRequest.RequestBuilder permission = new HttpRequest.RequestBuilder<>(LookupUtil.concat(licenses, "/community/{communityId}/licensecheck"));
            final String communityId = bidTenant.getCommunityId();
            permission.pathParameters.put("communityId", communityId);
            // These headers carry the tenant tag, the caller's public key, the encrypted license
            // key and the request id.
            permission.addHeader("X-TenantTag", bidTenant.getTenantTag());
            permission.addHeader("publickey", authCred.publicKey());
            permission.addHeader("licensekey", encryptedLicenseKey);
            permission.addHeader("Content-Type", "application/json");
            permission.addHeader("requestid", requestId);
            // Uses the shared HTTP client held by AuthTokenHolder.
            permission.httpClient = AuthTokenHolder.getInstance().getHttpClient();
            // The body is parsed as a BIDLicense, and LicenseResponseHandler decides whether the
            // license is usable.
            new HttpRequest<>(permission).requestObject(BIDLicense.class, new LicenseResponseHandler(licenseManager, apiResponseCallback));
        } else {
            // A failed public key lookup goes to the caller with its original error and a null
            // message and payload.
            apiResponseCallback.apiResponse(false, null, errorResponse, null);
        }
    }

    @Override
    public final void onKeyLinkOutcome(final boolean b, final ErrorManager.ErrorResponse errorResponse) {
        // Unlink flow: the arguments are passed in the order the second constructor stored them,
        // so the field names do not describe what they hold here.
        BlockIDSDK.unlinkAccountStep((BlockIDSDK) owner, (BlockIDSDK.UnlinkAccountCallback) this.context, (BIDLinkedAccount) this.tenant, (String) this.sdResponse, (String) this.callback, keyPair, b, errorResponse);
    }

    public LicenseCheckCallback(final LicenseManager licenseManager, final APIKeyPair keyPair, final Context context, final BIDTenant tenant, final CaaSAPIs.SDResponse sdResponse, final ApiResponseCallback callback) {
        owner = licenseManager;
        this.keyPair = keyPair;
        this.context = context;
        this.tenant = tenant;
        this.sdResponse = sdResponse;
        this.callback = callback;
    }

    /**
     * firstString and secondString are kept in the sdResponse and callback fields and are only
     * read back in onKeyLinkOutcome.
     */
    public LicenseCheckCallback(final BlockIDSDK sdk, final BlockIDSDK.UnlinkAccountCallback unlinkCallback, final BIDLinkedAccount linkedAccount, final String firstString, final String secondString, final APIKeyPair keyPair) {
        owner = sdk;
        this.context = unlinkCallback;
        this.tenant = linkedAccount;
        this.sdResponse = firstString;
        this.callback = secondString;
        this.keyPair = keyPair;
    }
}
