/*
 * Adapts one FIDO2 callback to two result interfaces, which differ only in whether a message is
 * supplied.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.fido2.FIDO2Helper;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;

public final class Fido2ResponseCallback implements FIDO2NativeHelper.ResultCallback, FIDO2Helper.ResultCallback {
    public final BlockIDSDK.FIDO2Callback callback;

    public Fido2ResponseCallback(BlockIDSDK.FIDO2Callback fido2Callback) {
        this.callback = fido2Callback;
    }

    @Override // com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper.ResultCallback
    public final void onResult(boolean status, String message, ErrorManager.ErrorResponse errorResponse) {
        // The three-argument result goes through the SDK's static dispatcher, which also receives
        // the message. The two-argument form below calls the callback directly and has no message
        // to pass.
        BlockIDSDK.dispatchFIDO2Authentication(this.callback, status, message, errorResponse);
    }

    @Override // com.ixdevik.blockid.sdk.fido2.FIDO2Helper.ResultCallback
    public final void onResult(boolean status, ErrorManager.ErrorResponse errorResponse) {
        this.callback.onFIDO2Response(status, errorResponse);
    }
}
