/*
 * Carries the SDK object and two further values across an asynchronous request, then forwards the
 * reply to a static SDK step. API replies are routed by kind, either to document-fetch handling or
 * to root tenant DNS handling. IAL replies go to the license check with the key pair and tenant.
 * The two constructors lay out the fields differently, and that layout decides which reply an
 * instance can handle.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

public final class DocumentFetchCallback implements ApiResponseCallback, BlockIDSDK.IALCallback {
    // 0 forwards fetched documents, any other value forwards the root tenant DNS response
    public final int kind;
    public final BlockIDSDK sdk;
    /**
     * secondary and primary hold different types per use. For kind 0 they are a key pair and a
     * documents callback. For other kinds they are a tenant and a tenant callback. From the
     * three-argument constructor they are a key pair and a tenant.
     */
    public final Object secondary;
    public final Object primary;

    public DocumentFetchCallback(BlockIDSDK blockIDSDK, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.sdk = blockIDSDK;
        this.primary = primary;
        this.secondary = secondary;
    }

    public DocumentFetchCallback(BlockIDSDK blockIDSDK, APIKeyPair keyPair, BIDTenant tenant) {
        // kind is set to 2 here, which apiResponse treats like any non-zero value. The stored key
        // pair and tenant are the pair that onIALResponse reads.
        this.kind = 2;
        this.sdk = blockIDSDK;
        this.secondary = keyPair;
        this.primary = tenant;
    }

    @Override // com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        int kind = this.kind;
        Object secondary = this.secondary;
        Object primary = this.primary;
        BlockIDSDK blockIDSDK = this.sdk;
        switch (kind) {
            case 0:
                BlockIDSDK.callOnDocumentsFetched(blockIDSDK, (BlockIDSDK.FetchDocumentsCallback) primary, (APIKeyPair) secondary, status, message, errorResponse, (BaseAPIResponse) data);
                return;
            default:
                BlockIDSDK.onRootTenantDNS(blockIDSDK, (BlockIDSDK.TenantCallback) primary, (BIDTenant) secondary, status, message, errorResponse, (CaaSAPIs.SDResponse) data);
                return;
        }
    }

    @Override // com.ixdevik.blockid.sdk.BlockIDSDK.IALCallback
    public final void onIALResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse) {
        BlockIDSDK.checkLicenseStep(this.sdk, (APIKeyPair) this.secondary, (BIDTenant) this.primary, status, message, errorResponse);
    }
}
