/*
 * On click, asks the SDK auth provider to remove device biometric enrollment. It passes localized
 * title and reason strings and a BiometricRemovalListener for the result, then clears the
 * activity's in-progress flag.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.DialogInterface;

import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.kernel.blockid.R;

/**
 * Click listener for unenrolling biometrics in MyIdentityActivity
 */
public final class UnenrollBiometricClickListener implements DialogInterface.OnClickListener {
    public final MyIdentityActivity activity;

    public UnenrollBiometricClickListener(MyIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String biometricTitle = activity.getResources().getString(R.string.label_biometric_auth);
        String authReason = activity.getResources().getString(R.string.label_biometric_auth_req);
        BIDAuthProvider.getInstance().unEnrollDeviceAuth(activity, biometricTitle, authReason, false,
                new BiometricRemovalListener(activity));
        // The flag is reset as soon as unEnrollDeviceAuth returns, not when
        // BiometricRemovalListener reports the outcome.
        activity.action_in_progress = false;
    }
}
