/*
 * Holds the context of one pending API call and sends its response to one of two continuations.
 * The constructor picks the continuation by setting mode. Mode 0 goes to the SDK's document
 * session handler, and mode 1 goes to the LiveID selfie scanner's public-key handler. The four
 * untyped fields keep different types in each mode, and apiResponse casts them back to match.
 */
package app.callbacks;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BIDAPIs.wellKnown.WellKnownAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.LiveIDSelfieScannerActivity;

public final class SessionCallback implements ApiResponseCallback {

    // 0: document session response, 1: LiveID scanner public key response
    public final int mode;
    /**
     * In mode 0 these hold the SDK, session callback, Context and tenant; in mode 1 they hold the
     * scanner, origin, session metadata and SD response.
     */
    public final Object sdk;
    public final Object callback;
    public final Object context;
    public final Object tenant;
    public final String sessionId;
    /**
     * In mode 0 this holds a string, and in mode 1 it holds the well-known response.
     */
    public final Object challenge;

    /**
     * The second argument becomes sessionId, while the origin goes to callback, so the order of
     * the arguments differs from the order of the fields.
     */
    public  SessionCallback(LiveIDSelfieScannerActivity liveIDSelfieScannerActivity, String str, BIDOrigin bIDOrigin, SessionApi.GenerateNewSessionMetaData generateNewSessionMetaData, CaaSAPIs.SDResponse sDResponse, WellKnownAPI.WellKnownResponse wellKnownResponse) {
        mode =1;
        this.sdk = liveIDSelfieScannerActivity;
        this.sessionId = str;
        this.callback = bIDOrigin;
        this.context = generateNewSessionMetaData;
        this.tenant = sDResponse;
        this.challenge = wellKnownResponse;
    }

    @Override
    public final void apiResponse(boolean z, String str, ErrorManager.ErrorResponse errorResponse, Object obj) {
        switch (mode) {
            case 0:
                ((BlockIDSDK) this.sdk).onDocumentSdResponse((BlockIDSDK.DocumentSessionCallback) this.callback, (Context) this.context, (BIDTenant) this.tenant, this.sessionId, (String) this.challenge, z, str, errorResponse, (CaaSAPIs.SDResponse) obj);
                break;
            default:
                ((LiveIDSelfieScannerActivity) this.sdk).onServicePublicKeyResponse(this.sessionId, (BIDOrigin) this.callback, (SessionApi.GenerateNewSessionMetaData) this.context, (CaaSAPIs.SDResponse) this.tenant, (WellKnownAPI.WellKnownResponse) this.challenge, z, str, errorResponse, (PublicKeyAPIs.ServicePublicKeyResponse) obj);
        }
    }

    /**
     * The last string argument goes to challenge and is cast back to String in mode 0.
     */
    public SessionCallback(BlockIDSDK blockIDSDK, BlockIDSDK.DocumentSessionCallback documentSessionCallback, Context context, BIDTenant bIDTenant, String str, String str2) {
        mode =0;
        this.sdk = blockIDSDK;
        this.callback = documentSessionCallback;
        this.context = context;
        this.tenant = bIDTenant;
        this.sessionId = str;
        this.challenge = str2;
    }
}
