/*
 * Forwards two asynchronous results, each into a handler paired with the same captured key name,
 * session id and listener. An API response goes to BlockIDSDK.onSessionPublicKeyResult. A document
 * enrollment result goes to applyEnrollPinResult on a BIDAuthProvider. Which target and listener
 * types are stored decides which of the two methods may be called.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;

public final class DelegatingCallback implements ApiResponseCallback, BIDDocumentProvider.IDocumentEnrollmentListener {

    /**
     * This is a BlockIDSDK when apiResponse is used and a BIDAuthProvider when onEnrollment is
     * used.
     */
    public final Object target;
    public final String keyName;
    public final String sessionId;
    public final Object listener;


    public DelegatingCallback(Object target, String keyName, String sessionId, Object listener) {
        this.target = target;
        this.keyName = keyName;
        this.sessionId = sessionId;
        this.listener = listener;
    }

    @Override
    public final void apiResponse(boolean z, String str, ErrorManager.ErrorResponse errorResponse, Object obj) {
        // The response object is cast to ServicePublicKeyResponse, and the listener must be a
        // GetNewSessionListener.
        BlockIDSDK.onSessionPublicKeyResult((BlockIDSDK) target, keyName, sessionId, (BlockIDSDK.GetNewSessionListener) listener, z, str, errorResponse, (PublicKeyAPIs.ServicePublicKeyResponse) obj);
    }



    /**
     * The listener must here be an IDocumentEnrollmentListener, and the captured strings go before
     * the result.
     */
    @Override
    public final void onEnrollment(boolean z, ErrorManager.ErrorResponse errorResponse) {
        ((BIDAuthProvider) target).applyEnrollPinResult(keyName, sessionId, (BIDDocumentProvider.IDocumentEnrollmentListener) listener, z, errorResponse);
    }

}
