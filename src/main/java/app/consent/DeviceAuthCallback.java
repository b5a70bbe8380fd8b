/*
 * Handles the two buttons of the identity setup dialog for the consent activity. onSetupIdentity
 * does nothing once the SDK reports device authentication as enrolled. Otherwise it starts
 * enrolment when canUseBiometrics is true, or opens the system settings screen through the
 * activity's settingsLauncher. onMaybeLater only calls HomeActivity.markBiometricFlowSeen.
 */
package app.consent;

import android.content.Intent;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.SetupIdentityDialog;

public final class DeviceAuthCallback implements SetupIdentityDialog.SetupIdentityActions {

  public DeviceAuthCallback(UserConsentActivity activity){
    this.activity = activity;
  }

  public final UserConsentActivity activity;

  @Override
  public final void onSetupIdentity(){
    if (!BlockIDSDK.getInstance().isDeviceAuthEnrolled()) {

      if (this.activity.canUseBiometrics()) {
        this.activity.enrollDeviceAuth();

      } else {
        // No usable device authentication: send the user to system settings
        Intent intent = new Intent("android.settings.SETTINGS");
        intent.addFlags(1073741824);
        intent.addFlags(8388608);
        this.activity.settingsLauncher.launch(intent);
      }
    }
  }
  @Override
  public final void onMaybeLater(){
    HomeActivity.markBiometricFlowSeen();
  }
}
