/*
 * Adapts two SDK helper callbacks to the caller's callback stored in target. Each method casts
 * target to its own callback type, so target must match whichever method the helper calls, or a
 * ClassCastException follows. kind is stored, but neither method reads it.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;

/**
 * Hands SDK helper results on to the caller's callback, which is target.
 */
public final class CallbackRelay implements LinkedAccountResolver.MatchCallback, FIDO2NativeHelper.ResultCallback {
    public final int kind;
    public final Object target;

    public CallbackRelay(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMatch(boolean found, BIDLinkedAccount account, int index) {
        // Only whether a linked account matched is reported.
        ((BlockIDSDK.CheckUserExistCallback) target).onCheckUserExistCallback(found);
    }

    /**
     * message is dropped; only status and errorResponse reach onFIDO2Response.
     */
    @Override
    public final void onResult(boolean status, String message, ErrorManager.ErrorResponse errorResponse) {
        ((BlockIDSDK.FIDO2Callback) target).onFIDO2Response(status, errorResponse);
    }
}
