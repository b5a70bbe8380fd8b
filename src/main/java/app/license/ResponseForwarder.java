/*
 * Sends one ApiResponseCallback result to one of two continuations, chosen by kind, which each
 * constructor fixes. For kind 0, a successful service directory response starts the public key
 * lookup at the license service address with a LicenseCheckCallback that carries the same context,
 * tenant, key pair and caller callback. A failure goes straight to the caller. Any other kind
 * passes the result, with its payload cast to a license, to the SDK's restore-wallet step.
 */
package app.license;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.Objects;

public final
class ResponseForwarder implements ApiResponseCallback {
    // 0: service directory lookup for the license check, 1: restore wallet with live ID
    public final int kind;
    public final Object owner;
    public final APIKeyPair keyPair;
    public final Context context;
    public final BIDTenant tenant;
    public final Object callback;

    @Override
    public final void apiResponse(final boolean b, final String s, final ErrorManager.ErrorResponse errorResponse, final Object o) {
        switch (kind) {
            // Reached for kind 1, which only the restore-wallet constructor sets.
            default: {
                BlockIDSDK.onRestoreWalletLicenseResult((BlockIDSDK) owner, (BlockIDSDK.RestoreWalletWithLiveIDCallback) callback, context, tenant, keyPair, b, s, errorResponse, (BIDLicense) o);
                break;
            }
            case 0: {
                final LicenseManager licenseManager = (LicenseManager) owner;
                final APIKeyPair apiKeyPair = keyPair;
                final Context context = this.context;
                final BIDTenant bidTenant = tenant;
                final ApiResponseCallback apiResponseCallback = (ApiResponseCallback) callback;
                // Only read when b is true, so a failed lookup with a null payload never touches
                // it.
                final CaaSAPIs.SDResponse sdResponse = (CaaSAPIs.SDResponse) o;
                Objects.requireNonNull(licenseManager);
                if (b) {
                    // The licenses address serves both as the public key lookup target here and as
                    // the base of the license-check URL later.
                    PublicKeyAPIs.getInstance().fetchServicePublicKey(sdResponse.licenses, new LicenseCheckCallback(licenseManager, apiKeyPair, context, bidTenant, sdResponse, apiResponseCallback));
                    break;
                }
                // A failed directory lookup reaches the caller with its error unchanged and a null
                // message and payload.
                apiResponseCallback.apiResponse(false, null, errorResponse, null);
                break;
            }
        }
    }

    /**
     * Owner and callback are stored as Object because the other constructor puts an SDK instance
     * and a restore callback in the same fields.
     */
    public ResponseForwarder(final LicenseManager licenseManager, final APIKeyPair keyPair, final Context context, final BIDTenant tenant, final ApiResponseCallback callback) {
        kind = 0;
        owner = licenseManager;
        this.keyPair = keyPair;
        this.context = context;
        this.tenant = tenant;
        this.callback = callback;
    }

    public ResponseForwarder(final BlockIDSDK sdk, final BlockIDSDK.RestoreWalletWithLiveIDCallback restoreCallback, final Context context, final BIDTenant tenant, final APIKeyPair keyPair) {
        kind = 1;
        owner = sdk;
        callback = restoreCallback;
        this.context = context;
        this.tenant = tenant;
        this.keyPair = keyPair;
    }
}
