/*
 * Receives the outcome of an authentication request, split into a biometric result with an
 * optional error and a non-biometric result.
 */
package com.ixdevik.blockid.sdk.authentication.biometric;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

@Keep
public interface IBiometricResponseListener {
    void onBiometricAuthResult(boolean status, ErrorManager.ErrorResponse error);
    void onNonBiometricAuth(boolean status);
}
