/*
 * Forwards every global configuration response, success or failure, to the SDK's static result
 * handler along with the SDK instance this handler was built with.
 */
package app.session;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;

/**
 * Hands the global configuration result to the SDK.
 */
public final class ConfigurationResponseHandler implements ApiResponseCallback<String> {
    public final int kind;
    public final BlockIDSDK target;

    public ConfigurationResponseHandler(BlockIDSDK target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, String configurations) {
        // All four response values pass through unchanged, so the SDK handles both success and
        // error.
        BlockIDSDK.onGlobalConfigurationsResult(target, success, message, errorResponse, configurations);
    }
}
