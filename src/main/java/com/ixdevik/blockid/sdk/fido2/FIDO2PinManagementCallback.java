/*
 * Receives each PIN operation's outcome; for IS_PIN_CONFIGURED, status itself is the answer.
 */
package com.ixdevik.blockid.sdk.fido2;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

@Keep
public interface FIDO2PinManagementCallback {

    void onFido2PinManagementResponse(boolean status, FIDO2PinManagementHelper.PINMethod pinMethod, ErrorManager.ErrorResponse errorResponse);
}
