/*
 * Adapts the tenant-info API reply to the SDK's static handler onAppTenantDetails. It passes on
 * the SDK instance, the caller's TenantCallback and the tenant given at construction, so the
 * handler continues setup for that tenant with the reply's status, message, error and data.
 */
package tenant;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

/**
 * First step of the SDK's tenant setup: hands the app tenant's details on to the SDK.
 */
public final class AppTenantCallback implements ApiResponseCallback {
    public final BlockIDSDK sdk;
    public final BlockIDSDK.TenantCallback listener;
    public final BIDTenant tenant;

    public AppTenantCallback(BlockIDSDK sdk, BlockIDSDK.TenantCallback listener, BIDTenant tenant) {
        this.sdk = sdk;
        this.listener = listener;
        this.tenant = tenant;
    }

    @Override
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        // data is cast unchecked: a reply object of another type throws ClassCastException here,
        // while null passes through to the handler.
        BlockIDSDK.onAppTenantDetails(this.sdk, this.listener, this.tenant, status, message, errorResponse, (TenantInfoApi.FetchTenantInfoResponse) data);
    }
}
