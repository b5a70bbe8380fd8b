/*
 * Captures every input of a SCEP account add request, waits for the server public-key API result,
 * and then passes both the inputs and that result to BlockIDSDK.callVerifyUserAccountWithKeys. The
 * handler keeps no state of its own beyond these final fields. So that later step runs only once
 * the keys have arrived.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

public final class AddScepAccountCallbackHandler implements ApiResponseCallback {


    public final BlockIDSDK sdk;
    public final BlockIDSDK.AddScepAccountCallback callback;
    public final String clientKey;
    public final String username;
    public final String password;
    public final String ssn;
    public final BIDTenant tenant;
    public final String certificateName;
    public final String issuerId;
    public final String tenantId;
    public final String communityId;
    public final String vcType;
    public final String deviceName;



    /**
     * The constructor's positional strings map in order to clientKey, username, password, ssn,
     * then certificateName, issuerId, tenantId, communityId, vcType and deviceName, with the
     * tenant between the two groups; swapping arguments here silently swaps the fields.
     */
    public AddScepAccountCallbackHandler(BlockIDSDK blockIDSDK, BlockIDSDK.AddScepAccountCallback addScepAccountCallback, String str, String str2, String str3, String str4, BIDTenant bIDTenant, String str5, String str6, String str7, String str8, String str9, String str10) {
        this.sdk = blockIDSDK;
        this.callback = addScepAccountCallback;
        this.clientKey = str;
        this.username = str2;
        this.password = str3;
        this.ssn = str4;
        this.tenant = bIDTenant;
        this.certificateName = str5;
        this.issuerId = str6;
        this.tenantId = str7;
        this.communityId = str8;
        this.vcType = str9;
        this.deviceName = str10;
    }

    @Override
    public final void apiResponse(boolean z, String str, ErrorManager.ErrorResponse errorResponse, Object obj) {
        // The success flag, raw response string and error are passed through unchanged, and the
        // result object is cast to ServerPublicKeys.
        BlockIDSDK.callVerifyUserAccountWithKeys(this.sdk, this.callback, this.clientKey, this.username, this.password, this.ssn, this.tenant, this.certificateName, this.issuerId, this.tenantId, this.communityId, this.vcType, this.deviceName, z, str, errorResponse, (ServerPublicKeys) obj);
    }

}
