package actions;

import android.content.Intent;
import android.provider.Settings;

import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.utils.SetupIdentityDialog;

/**
 * Buttons of the Home biometric set-up dialog: enrol now when the device can, otherwise open the
 * security settings and enrol when the user comes back (HomeActivity.onResume); "maybe later"
 * marks the flow as seen.
 */
public final class EnableBiometricListener implements SetupIdentityDialog.SetupIdentityActions {
    public final HomeActivity activity;

    public EnableBiometricListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSetupIdentity() {
        if (activity.canUseBiometrics()) {
            activity.enrollBiometric();
        } else {
            activity.pendingBiometricEnroll = true;
            activity.activityResultLauncher.launch(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        }
    }

    @Override
    public final void onMaybeLater() {
        // The dialog then tells HomeActivity.onDismiss, which checks the other prompts.
        HomeActivity.markBiometricFlowSeen();
    }
}
