/*
 * Serves two separate flows through shared untyped fields, and the constructor used decides which
 * flow the instance can serve. The string constructor prepares a custom-authentication response
 * handler. The typed constructor prepares a config-fetch step of wallet restore with LiveID. Each
 * callback method casts the fields back to the types its own constructor stored.
 */
package app.callbacks;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

public final class ConfigCallback implements BlockIDSDK.FetchConfigCallback, ApiResponseCallback {



    /**
     * With the string constructor these hold four strings and an AuthenticateUserCallback; with
     * the typed constructor they hold the SDK, restore callback, Context, tenant and key pair.
     */
    public final Object sdk;
    public final Object callback;
    public final Object context;
    public final Object tenant;
    public final Object keyPair;
    public final String origin;



    @Override
    public final void apiResponse(boolean z, String str, ErrorManager.ErrorResponse errorResponse, Object obj) {
        // This works only on an instance built with the string constructor; otherwise the casts to
        // String fail.
        BlockIDSDK.onCustomAuthenticateResponse(this.origin, (String) this.sdk, (String) this.callback, (String) this.context, (String) this.tenant, (BlockIDSDK.AuthenticateUserCallback) this.keyPair, z, str, errorResponse, (BaseAPIResponse) obj);
    }

    @Override
    public final void onFetchConfigCallback(boolean z, String str, ErrorManager.ErrorResponse errorResponse) {
        // This works only on an instance built with the typed constructor; origin is passed after
        // the key pair.
        BlockIDSDK.onRestoreWalletConfigFetched((BlockIDSDK) this.sdk, (BlockIDSDK.RestoreWalletWithLiveIDCallback) this.callback, (Context) this.context, (BIDTenant) this.tenant, (APIKeyPair) this.keyPair, this.origin, z, str, errorResponse);
    }


    /**
     * The first argument goes to origin and the next four fill sdk, callback, context and tenant
     * in order.
     */
    public ConfigCallback(String str, String str2, String str3, String str4, String str5, BlockIDSDK.AuthenticateUserCallback authenticateUserCallback) {
        this.origin = str;
        this.sdk = str2;
        this.callback = str3;
        this.context = str4;
        this.tenant = str5;
        this.keyPair = authenticateUserCallback;
    }

    public ConfigCallback(BlockIDSDK blockIDSDK, BlockIDSDK.RestoreWalletWithLiveIDCallback restoreWalletWithLiveIDCallback, Context context, BIDTenant bIDTenant, APIKeyPair aPIKeyPair, String str) {
        this.sdk = blockIDSDK;
        this.callback = restoreWalletWithLiveIDCallback;
        this.context = context;
        this.tenant = bIDTenant;
        this.keyPair = aPIKeyPair;
        this.origin = str;
    }
}
