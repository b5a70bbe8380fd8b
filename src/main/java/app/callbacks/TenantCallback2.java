/*
 * Forwards one API response to one of two handlers, chosen by the mode passed to the constructor.
 * Mode 0 hands a global config result as a String to BlockIDSDK.dispatchGlobalConfig with a tenant
 * callback and tenant. Any other mode hands a user data registration response to
 * BIDDocumentProvider.onEnrollDocumentResult with the document fields and the enrollment listener.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;

import java.util.LinkedHashMap;

public final class TenantCallback2 implements ApiResponseCallback {

    // 0: tenant response, 1: user data registration response
    public final int mode;
    /**
     * In mode 0 these hold the SDK, TenantCallback and BIDTenant; otherwise they hold the document
     * provider, a LinkedHashMap of fields and the enrollment listener.
     */
    public final Object sdk;
    public final Object fields;
    public final Object listener;

    /**
     * The mode comes last even though it decides how the first three arguments are read.
     */
    public TenantCallback2(Object obj, Object obj2, Object obj3, int i2) {
        mode =i2;
        this.sdk = obj;
        this.fields = obj2;
        this.listener = obj3;
    }

    @Override
    public final void apiResponse(boolean z, String str, ErrorManager.ErrorResponse errorResponse, Object obj) {
        switch (mode) {
            case 0:
                BlockIDSDK.dispatchGlobalConfig((BlockIDSDK) this.sdk, (BlockIDSDK.TenantCallback) this.fields, (BIDTenant) this.listener, z, str, errorResponse, (String) obj);
                break;
            // Every mode other than 0 takes this branch, so a wrong mode value leads to
            // ClassCastExceptions rather than being ignored.
            default:
                ((BIDDocumentProvider) this.sdk).onEnrollDocumentResult((LinkedHashMap) this.fields, (BIDDocumentProvider.IDocumentEnrollmentListener) this.listener, z, str, errorResponse, (UserAPI.RegisterUserDataResponse) obj);
        }
    }
}
