/*
 * Forwards a tenant-info API result to BlockIDSDK.onFetchTenantInfoResult together with the tenant
 * fixed at construction. kind is stored, but apiResponse does not read it.
 */
package app.adapters;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

/**
 * Hands a tenant-info result to the SDK together with the tenant it was asked for.
 */
public final class TenantInfoHandler implements ApiResponseCallback<TenantInfoApi.FetchTenantInfoResponse> {
    public final int kind;
    public final BIDTenant tenant;

    public TenantInfoHandler(BIDTenant tenant, int kind) {
        this.kind = kind;
        this.tenant = tenant;
    }

    @Override
    public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, TenantInfoApi.FetchTenantInfoResponse response) {
        // All four result arguments pass through unchanged, on success and failure alike, with the
        // tenant put first.
        BlockIDSDK.onFetchTenantInfoResult(tenant, success, message, errorResponse, response);
    }
}
