package clicks;

import android.content.Intent;
import android.view.View;

import branding.BrandingConfig;

import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;

/**
 * Click handler; kind 1 is the primary-factor button of the app set-up screen: device biometrics
 * are enrolled at once, a PIN on the PIN screen (its result goes to deviceAuthLauncher).
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            default: {
                ApplicationAuthActivity activity = (ApplicationAuthActivity) target;
                String primaryAuth = BrandingConfig.current.appConstants.getPrimaryAuth();
                if (primaryAuth.equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name())) {
                    activity.startBiometricEnrollment();
                } else if (primaryAuth.equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN.name())) {
                    activity.deviceAuthLauncher.launch(new Intent(activity, EnrollPinActivity.class));
                }
                return;
            }
        }
    }
}
