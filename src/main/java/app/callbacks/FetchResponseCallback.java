/*
 * Holds four untyped values across an API request and passes them, with the reply, to one of two
 * steps chosen by kind. Kind 0 goes to the SDK's user-accounts-info handler, and any other kind
 * goes to a migration object's tenant-migration finish step. For kind 0 the fields are the SDK
 * object, the fetch callback, a key pair and an origin. Otherwise they are a migration object, a
 * list, a migration listener and a tenant.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.DataMigration.DataMigrationHelper;
import com.ixdevik.blockid.sdk.DataMigration.ObjectToMapMigrationData;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.List;

public final class FetchResponseCallback implements ApiResponseCallback {
    // 0 forwards user accounts info, any other value forwards the tenant migration result
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public FetchResponseCallback(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        switch (this.kind) {
            // The reply data is cast to BaseAPIResponse here but to FetchTenantInfoResponse in the
            // other branch, so the request that uses this instance must yield the matching type.
            case 0:
                BlockIDSDK.callOnUserAccountsInfoFetched((BlockIDSDK) this.first, (BlockIDSDK.FetchUserAccountsInfoCallback) this.second, (APIKeyPair) this.third, (BIDOrigin) this.fourth, status, message, errorResponse, (BaseAPIResponse) data);
                return;
            default:
                ((ObjectToMapMigrationData) this.first).finishTenantMigration((List) this.second, (DataMigrationHelper.IMigrationListener) this.third, (BIDTenant) this.fourth, status, message, errorResponse, (TenantInfoApi.FetchTenantInfoResponse) data);
                return;
        }
    }
}
