/*
 * Routes an API result to one of two static handlers, chosen by the kind set at construction,
 * passing the wrapped callback along with the result.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.scep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.vcs.VerifiableCredentialsAPIs;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

public final class ResponseRouter implements ApiResponseCallback {
    /**
     * With 0, results go to SCEPCertificateManager.deliverIssuance. Any other value sends them to
     * VerifiableCredentialsAPIs.forwardDeliverResponse.
     */
    public final int kind;
    public final ApiResponseCallback callback;

    public ResponseRouter(ApiResponseCallback dataCallback, int i2) {
        this.kind = i2;
        this.callback = dataCallback;
    }

    @Override
    public final void apiResponse(boolean k, String s, ErrorManager.ErrorResponse j, Object object) {
        switch (this.kind) {

            case 0:
                // The payload is cast to BIDLinkedAccount, so a result carrying another type
                // throws ClassCastException; a null payload casts without error.
                SCEPCertificateManager.deliverIssuance(this.callback, k, s, j,
                        (BIDLinkedAccount) object);
                break;
            default:
                // On this path the payload must be a String or null for the cast to succeed.
                VerifiableCredentialsAPIs.forwardDeliverResponse(this.callback, k, s, j,
                        (String) object);
                break;
        }
    }
}
