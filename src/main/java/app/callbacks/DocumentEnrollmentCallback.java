/*
 * Bridges two SDK callback interfaces back to SDK methods, carrying three untyped values across
 * the asynchronous call. For API replies, kind picks one of two static access-code validation
 * handlers, each given a key pair, a listener or callback, and a String. For a document enrollment
 * reply, the fields hold an auth provider, a map and the enrollment listener to pass on.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;

import java.util.LinkedHashMap;

public final class DocumentEnrollmentCallback implements ApiResponseCallback, BIDDocumentProvider.IDocumentEnrollmentListener {
    // 0 forwards to the AD validation listener, any other value to the AD validation callback
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DocumentEnrollmentCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        // Any kind other than 0 falls into the default branch, so values such as 1 or 5 all reach
        // onAccessCodeValidation.
        switch (this.kind) {
            case 0:
                BlockIDSDK.onAccessCodeValidationListener((APIKeyPair) this.first, (BlockIDSDK.ADValidationListener) this.second, (String) this.third, status, message, errorResponse, (BaseAPIResponse) data);
                return;
            default:
                BlockIDSDK.onAccessCodeValidation((APIKeyPair) this.first, (BlockIDSDK.IADValidationCallback) this.second, (String) this.third, status, message, errorResponse, (BaseAPIResponse) data);
                return;
        }
    }

    @Override // com.ixdevik.blockid.sdk.document.BIDDocumentProvider.IDocumentEnrollmentListener
    public final void onEnrollment(boolean status, ErrorManager.ErrorResponse errorResponse) {
        ((BIDAuthProvider) this.first).applyEnrollLiveIdResult((LinkedHashMap) this.second, (BIDDocumentProvider.IDocumentEnrollmentListener) this.third, status, errorResponse);
    }
}
