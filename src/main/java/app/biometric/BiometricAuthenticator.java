/*
 * Starts user verification along one of three paths, chosen by the result of
 * BiometricManager.canAuthenticate(): an enrollment or settings screen, a BiometricPrompt, or the
 * keyguard's device-credential check. Prompt outcomes reach the listener through
 * BiometricAuthCallback on the main executor. The keyguard outcome arrives in the activity's
 * onActivityResult under BIDAuthProvider.K_KEYGUARD_RESPONSE. A single shared instance is handed
 * out by getInstance().
 */
package app.biometric;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixdevik.blockid.sdk.R;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;

import java.util.concurrent.Executor;

public final class BiometricAuthenticator {

    public static BiometricAuthenticator instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized BiometricAuthenticator getInstance() {
        if (instance == null) {
            instance = new BiometricAuthenticator();
        }
        return instance;
    }

    public final void authenticate(Activity activity, String title, String subTitle, boolean useDeviceCred, IBiometricResponseListener listener) {
        boolean isAllowDeviceCredentialAuth = false;
        String cancelBtnText = null;
        int resultCode = BiometricManager.from(activity).canAuthenticate();
        // Any result code not listed matches no case, so nothing is shown and the listener is
        // never called.
        switch (resultCode) {
            case -1: // status unknown
            case 11: // nothing enrolled
                try {
                    Intent intent;
                    // Picks the most specific screen the OS offers: biometric enrollment from API
                    // 30, fingerprint enrollment from API 28, and general settings below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                    } else {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Reached if starting the chosen screen throws, for example when no activity
                    // handles that intent; it falls back to general settings.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
                }
                break;
            case 0: // biometric authentication available
                Executor executor = ContextCompat.getMainExecutor(activity.getApplicationContext());
                BiometricAuthCallback biometricAuthCallback = new BiometricAuthCallback(listener);
                // From here resultCode is reused to hold the allowed-authenticator mask rather
                // than the canAuthenticate result.
                isAllowDeviceCredentialAuth = useDeviceCred;
                if (useDeviceCred) {
                    // allow non fingerprint auth
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // From API 30, device credential is expressed through the authenticator
                        // mask, so the older flag stays false.
                        isAllowDeviceCredentialAuth = false;
                        cancelBtnText = null;
                        resultCode = 32783; // BIOMETRIC_STRONG | DEVICE_CREDENTIAL
                    } else {
                        // Below API 30 the deprecated flag enables the credential fallback, and a
                        // mask of 0 leaves the authenticators unset.
                        isAllowDeviceCredentialAuth = true;
                        // No negative button is set when device credential is allowed, because the
                        // builder rejects one in that case.
                        cancelBtnText = null;
                        resultCode = 0;
                    }
                } else {
                    // With biometrics only, the builder requires a negative button, so the cancel
                    // label is supplied.
                    cancelBtnText = activity.getString(R.string.label_cancel);
                    resultCode = 0;
                }
                // set up the prompt on the activity, validate the prompt info and show the prompt
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                if (executor == null) {
                    throw new IllegalArgumentException("Executor must not be null.");
                }
                BiometricPrompt biometricPrompt = new BiometricPrompt(fragmentActivity, executor, biometricAuthCallback);
                // build() rejects an empty title, an unsupported authenticator combination and a
                // cancel button that does not match whether device credential is allowed.
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setSubtitle(subTitle)
                        .setNegativeButtonText(cancelBtnText)
                        .setDeviceCredentialAllowed(isAllowDeviceCredentialAuth)
                        .setAllowedAuthenticators(resultCode)
                        .build();
                biometricPrompt.authenticate(promptInfo);
                break;
            case 1: // hardware unavailable
            case 12: // no hardware
                // The listener learns that the non-biometric path was taken before any screen is
                // launched.
                listener.onNonBiometricAuth(true);
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                // True when a PIN, pattern or password protects the device; the confirmation
                // result comes back through onActivityResult, not the listener.
                if (keyguardManager.isDeviceSecure()) {
                    Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, subTitle);
                    activity.startActivityForResult(intent, BIDAuthProvider.K_KEYGUARD_RESPONSE);
                } else {
                    // With no screen lock set, the user is sent to create one, and no result is
                    // awaited.
                    Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    activity.startActivity(intent);
                }
                break;
        }
    }
}
