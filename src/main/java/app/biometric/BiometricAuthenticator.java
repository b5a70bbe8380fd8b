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

import androidx.biometric.c_2;
import androidx.biometric.e_2;
import androidx.biometric.p_2;
import androidx.biometric.t_2;
import androidx.biometric.u_2;
import androidx.biometric.w_2;
import androidx.fragment.app.c0_2;
import androidx.fragment.app.s_2;
import androidx.lifecycle.f0_2;

import com.ixdevik.blockid.sdk.R;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;

import java.util.concurrent.Executor;

/**
 * Lazily created singleton; getInstance is synchronized so concurrent first calls share one
 * instance.
 */
public final class BiometricAuthenticator {

    public static BiometricAuthenticator instance;

    public static synchronized BiometricAuthenticator getInstance() {
        if (instance == null) {
            instance = new BiometricAuthenticator();
        }
        return instance;
    }

    public final void authenticate(Activity activity, String title, String subTitle, boolean useDeviceCred, IBiometricResponseListener listener) {
        boolean isAllowDeviceCredentialAuth = false;
        String cancelBtnText = null;
        // resultCode holds the availability status here and is reused below as the authenticator
        // mask.
        int resultCode = p_2.d(activity).a();
        switch (resultCode) {
            case -1: // status unknown
            case 11: // nothing enrolled
                try {
                    Intent intent;
                    // The biometric enroll action exists from API 30 and fingerprint enroll from
                    // API 28; older devices open general settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                    } else {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Fallback if the enroll screen cannot start; this second start is not
                    // guarded, so its failure propagates.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
                }
                break;
            case 0: // biometric authentication available
                Executor executor = b1.a_2.getMainExecutor(activity.getApplicationContext());
                BiometricAuthCallback biometricAuthCallback = new BiometricAuthCallback(listener);
                // From API 30 credential use is carried by the mask and the legacy flag stays
                // false; below 30 the mask is 0 and the flag carries it.
                isAllowDeviceCredentialAuth = useDeviceCred;
                if (useDeviceCred) {
                    // allow non fingerprint auth
                    if (Build.VERSION.SDK_INT >= 30) {
                        isAllowDeviceCredentialAuth = false;
                        cancelBtnText = null;
                        // 32783 = 15 | 32768, the values the error text below labels
                        // BIOMETRIC_STRONG and DEVICE_CREDENTIAL.
                        resultCode = 32783; // BIOMETRIC_STRONG | DEVICE_CREDENTIAL
                    } else {
                        isAllowDeviceCredentialAuth = true;
                        cancelBtnText = null;
                        resultCode = 0;
                    }
                } else {
                    // A cancel button is set exactly when device credential is not allowed; the
                    // checks below reject any other pairing.
                    cancelBtnText = activity.getString(R.string.label_cancel);
                    resultCode = 0;
                }
                // set up the prompt on the activity, validate the prompt info and show the prompt
                s_2 fragmentActivity = (s_2) activity;
                if (executor == null) {
                    throw new IllegalArgumentException("Executor must not be null.");
                }
                c0_2 fragmentManager = fragmentActivity.getSupportFragmentManager();
                u_2 viewModel = new f0_2(fragmentActivity).a(u_2.class);
                if (viewModel != null) {
                    viewModel.d = executor;
                    viewModel.e = biometricAuthCallback;
                }
                if (TextUtils.isEmpty(title)) {
                    throw new IllegalArgumentException("Title must be set and non-empty.");
                }
                if (!c_2.c(resultCode)) {
                    // 33023 = 255 | 32768, weak biometric plus device credential.
                    throw new IllegalArgumentException(android.support.v4.media.a_2.f("Authenticator combination is unsupported on API ")
                            .append(Build.VERSION.SDK_INT).append(": ")
                            .append(resultCode != 15
                            ? resultCode != 255
                            ? resultCode != 32768
                            ? resultCode != 32783 ? resultCode != 33023 ? String.valueOf(resultCode) : "BIOMETRIC_WEAK | DEVICE_CREDENTIAL"
                            : "BIOMETRIC_STRONG | DEVICE_CREDENTIAL" : "DEVICE_CREDENTIAL" : "BIOMETRIC_WEAK"
                            : "BIOMETRIC_STRONG").toString());
                }
                boolean credentialAllowed;
                // A mask of 0 means none was set, so the legacy flag decides.
                if (resultCode != 0) {
                    credentialAllowed = c_2.b(resultCode);
                } else {
                    credentialAllowed = isAllowDeviceCredentialAuth;
                }
                if (TextUtils.isEmpty(cancelBtnText) && !credentialAllowed) {
                    throw new IllegalArgumentException("Negative text must be set and non-empty.");
                }
                if (!TextUtils.isEmpty(cancelBtnText) && credentialAllowed) {
                    throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
                }
                t_2 promptInfo = new t_2(title, subTitle, cancelBtnText, isAllowDeviceCredentialAuth, resultCode);
                String errorMessage;
                // Failures from here on are only logged; the listener is never called.
                if (fragmentManager == null) {
                    errorMessage = "Unable to start authentication. Client fragment manager was null.";
                } else if (com.ixdevik.blockid.sdk.R()) {
                    errorMessage = "Unable to start authentication. Called after onSaveInstanceState().";
                } else {
                    // Looked up by tag so repeated calls reuse one fragment instead of adding
                    // another.
                    e_2 biometricFragment = (e_2) fragmentManager.F("androidx.biometric.BiometricFragment");
                    if (biometricFragment == null) {
                        biometricFragment = new e_2();
                        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                        transaction.h(0, biometricFragment, "androidx.biometric.BiometricFragment", 1);
                        transaction.f();
                        fragmentManager.A(true);
                        fragmentManager.G();
                    }
                    s_2 hostActivity = biometricFragment.h();
                    if (hostActivity == null) {
                        Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
                        // Leaves the switch without showing a prompt or notifying the listener.
                        break;
                    }
                    biometricFragment.j0.f = promptInfo;
                    int promptAuthenticators = c_2.a(promptInfo, null);
                    // Set only below API 30 with mask 15; otherwise cleared so a value from an
                    // earlier call on the reused fragment does not carry over.
                    if (Build.VERSION.SDK_INT < 30 && promptAuthenticators == 15) {
                        biometricFragment.j0.g = w_2.a();
                    } else {
                        biometricFragment.j0.g = null;
                    }
                    if (biometricFragment.c0()) {
                        biometricFragment.j0.k = biometricFragment.r(R.string.confirm_device_credential_password);
                    } else {
                        biometricFragment.j0.k = null;
                    }
                    // If the status is no longer 0 on the credential path, e0 runs instead of the
                    // prompt.
                    if (biometricFragment.c0() && p_2.d(hostActivity).a() != 0) {
                        biometricFragment.j0.n = true;
                        biometricFragment.e0();
                        break;
                    }
                    if (biometricFragment.j0.p) {
                        // While j0.p is set, the prompt starts after a 600 ms delay.
                        biometricFragment.i0.postDelayed(new e_2.g_2(biometricFragment), 600L);
                        break;
                    }
                    biometricFragment.j0();
                    break;
                }
                Log.e("BiometricPromptCompat", errorMessage);
                break;
            case 1: // hardware unavailable
            case 12: // no hardware
                // The listener learns of the fallback first; a keyguard result returns through the
                // activity result under K_KEYGUARD_RESPONSE, not through the listener.
                listener.onNonBiometricAuth(true);
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager.isDeviceSecure()) {
                    Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, subTitle);
                    activity.startActivityForResult(intent, BIDAuthProvider.K_KEYGUARD_RESPONSE);
                } else {
                    // Without a secure lock screen the user is sent to set one, and no result is
                    // awaited.
                    Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    activity.startActivity(intent);
                }
                // Any other status leaves the switch with nothing shown and no listener call.
                break;
        }
    }
}
