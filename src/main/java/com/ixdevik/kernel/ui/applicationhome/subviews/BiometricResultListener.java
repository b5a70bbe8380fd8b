/*
 * Handles the outcome of enabling biometric sign-in for the home fragment. Success shows a
 * confirmation dialog and posts a DeferredAction holding that dialog to run two seconds later.
 * Failure shows the error message as a toast and also redirects to login when the code is
 * unauthorized access. The non-biometric callback only records its flag in a static application
 * field.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;

import app.push.BaseActivity;
import tasks.DeferredAction;

/**
 * Callback executed after attempting to enable biometric authentication.
 */
public final class BiometricResultListener implements IBiometricResponseListener {
    public final UserHomeFragment fragment;

    public BiometricResultListener(UserHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBiometricAuthResult(boolean b, ErrorManager.ErrorResponse errorResponse) {
        if (b) {
            final Dialog dialog = new SuccessDialog(fragment.requireActivity(),
                    fragment.getString(R.string.label_touch_id_face_id_enabled));
            dialog.show();
            // DeferredAction receives the dialog and the value 5, and it is posted to run after
            // 2000 ms.
            new Handler().postDelayed(new DeferredAction(dialog, 5), 2000);
        } else {
            ToastManager.getInstance().show(fragment.requireActivity(), errorResponse.getMessage(),
                    ToastManager.ToastType.TOAST_TYPE_ERROR,
                    Gravity.BOTTOM);
            // The toast is shown for every failure; only an unauthorized-access code adds the
            // redirect to login.
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                BaseActivity.redirectToLogin(fragment.requireActivity());
            }
        }
    }

    @Override
    public void onNonBiometricAuth(boolean isFromAccManagment) {
        // The flag is stored in a static MainApplication field, so it is shared across the whole
        // application rather than held per fragment.
        MainApplication.isLoginRedirectSuppressed = isFromAccManagment;
    }
}
