package handlers;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.kernel.apis.fetchTenantInfo.FetchTenantInfoResponse;
import com.ixdevik.kernel.apis.fetchTenantInfo.TenantInfo;
import com.ixdevik.kernel.apis.fetchTenantInfo.helper.FetchTenantInfoHelper;

import java.util.List;

/**
 * kind 2: the community info of one tenant for FetchTenantInfoHelper. Each answer is kept as a
 * TenantInfo and the next tenant is fetched; after the last one the list is published and the
 * helper's callback told whether any info came back.
 */
public final class CommunityInfoHandler implements ApiResponseCallback<FetchTenantInfoResponse> {

    public final int kind;
    public final FetchTenantInfoHelper helper;
    public final List<BIDTenant> tenants;

    public CommunityInfoHandler(FetchTenantInfoHelper helper, List<BIDTenant> tenants, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.tenants = tenants;
    }

    @Override
    public final void apiResponse(boolean isSuccess, String requestId, ErrorManager.ErrorResponse errorResponse, FetchTenantInfoResponse response) {
        if (isSuccess && response != null && response.getCommunity() != null) {
            BIDTenant tenant = tenants.get(helper.index);
            String name = response.getTenant() != null && response.getTenant().getName() != null ? response.getTenant().getName() : response.getCommunity().getName();
            boolean displayForPersona = response.getTenant() != null && response.getTenant().isDisplayTenantInfoForPersona();
            helper.tenants.add(new TenantInfo(tenant, displayForPersona, response.getCommunity().getMobileLogo(), name));
        }
        helper.index++;
        if (helper.index < tenants.size()) {
            helper.fetchTenant(tenants);
        } else {
            TenantInfo.setTenantInfoList(helper.tenants);
            helper.callback.onResult(!helper.tenants.isEmpty());
        }
    }
}
