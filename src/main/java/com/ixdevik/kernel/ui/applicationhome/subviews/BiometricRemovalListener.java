/*
 * Handles the result of removing a biometric on the identity screen. On success it logs an event
 * and reloads the biometric assets. On failure it logs the error code and message, shows an error
 * toast and, only for the unauthorized-access code, redirects to login.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.view.Gravity;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.utils.ToastManager;

import app.push.BaseActivity;
import eventlog.EventLogger;

public final class BiometricRemovalListener implements IBiometricResponseListener {
    public final MyIdentityActivity activity;
    @Override
    public final void onBiometricAuthResult(boolean result, ErrorManager.ErrorResponse errorResponse) {
        if (result) {
            EventLogger.getInstance(this.activity).logEvent("Biometric Removal", "Success");
            MyIdentityActivity activity = this.activity;
            activity.reloadBiometricAssets();
            return;
        }
        EventLogger eventLogger = EventLogger.getInstance(this.activity);
        // The builder starts with the failure prefix and is passed to the helper call inside the
        // append below. The message is appended only when that helper returns false; otherwise
        // null is appended.
        StringBuilder builder = android.support.v4.media.a_2.f("Fail (Code: ");
        eventLogger.logEvent("Biometric Removal", builder.append(!androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse.getMessage() : null).append(")").toString());
        ToastManager.getInstance().show(this.activity, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
        // Only the unauthorized-access code leads to the login redirect; any other error leaves
        // the user on the screen with just the toast.
        if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
            BaseActivity.redirectToLogin(this.activity);
        }
    }

    @Override
    public final void onNonBiometricAuth(boolean result) {
        // A non-biometric result only sets the app-wide flag that suppresses login redirects;
        // nothing is logged or reloaded.
        MainApplication.isLoginRedirectSuppressed = result;
    }

    public BiometricRemovalListener(MyIdentityActivity activity) {
        this.activity = activity;
    }
}
