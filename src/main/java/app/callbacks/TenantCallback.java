/*
 * Keeps the SDK object, a tenant callback and two tenants across an API request, then forwards the
 * reply and those four values to one of two static SDK handlers chosen by kind. Every carried
 * field is typed, so only the reply data is cast: to server public keys for kind 0, and to tenant
 * info otherwise.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

public final class TenantCallback implements ApiResponseCallback {
    // 0 forwards server public keys, any other value forwards tenant info
    public final int kind;
    public final BlockIDSDK sdk;
    public final BlockIDSDK.TenantCallback tenantCallback;
    public final BIDTenant tenant;
    public final BIDTenant otherTenant;

    public TenantCallback(BlockIDSDK blockIDSDK, BlockIDSDK.TenantCallback tenantCallback, BIDTenant tenant, BIDTenant otherTenant, int kind) {
        this.kind = kind;
        this.sdk = blockIDSDK;
        this.tenantCallback = tenantCallback;
        this.tenant = tenant;
        this.otherTenant = otherTenant;
    }

    @Override // com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        // Any non-zero kind takes the default branch, so for those instances the reply must be
        // tenant info for the cast below to hold.
        switch (this.kind) {
            case 0:
                BlockIDSDK.onServerPublicKeyResult(this.sdk, this.tenantCallback, this.tenant, this.otherTenant, status, message, errorResponse, (ServerPublicKeys) data);
                return;
            default:
                BlockIDSDK.onRootTenantDetails(this.sdk, this.tenantCallback, this.tenant, this.otherTenant, status, message, errorResponse, (TenantInfoApi.FetchTenantInfoResponse) data);
                return;
        }
    }
}
