/*
 * Turns BiometricPrompt callbacks into IBiometricResponseListener results. Success reports true
 * with no error, while errors and rejected attempts both report false with an
 * ErrorManager.ErrorResponse.
 */
package app.biometric;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final IBiometricResponseListener listener;

    public BiometricAuthCallback(IBiometricResponseListener listener) {
        this.listener = listener;
    }

    // authentication error
    @Override
    public final void onAuthenticationError(int errorCode, @NonNull CharSequence charSequence) {
        // The platform error code and message pass straight through, with String.valueOf turning
        // the CharSequence into a String.
        listener.onBiometricAuthResult(false, new ErrorManager.ErrorResponse(errorCode, String.valueOf(charSequence)));
    }

    // authentication succeeded
    @Override
    public final void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        listener.onBiometricAuthResult(true, null);
    }

    // authentication failed
    @Override
    public final void onAuthenticationFailed() {
        // A rejected attempt carries no platform code, so -1 and a fixed message are supplied
        // instead.
        listener.onBiometricAuthResult(false, new ErrorManager.ErrorResponse(-1, "Authentication fail"));
    }
}
