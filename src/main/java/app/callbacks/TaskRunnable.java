/*
 * Wraps one deferred action as a Runnable; the type code chosen at construction decides which
 * action runs on the target object. The actions are unrelated to one another: applying session
 * settings, closing a surface, starting a messaging token sync, playing a shutter click, releasing
 * an NFC link, running the application's exit check, routing the launcher to its next screen,
 * showing a transfer result and setting the help text of a YubiKey prompt. Each branch casts the
 * target to the class it needs, so the type and the target must be paired correctly.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import branding.BrandingConfig;
import app.util.PrivateAccess;
import app.push.BaseActivity;
import app.camera.CameraCaptureActivity;
import androidx.camera.core.impl.DeferrableSurface;
import strings.StringLookup;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.DataMigration.DataMigrationHelper;
import com.ixdevik.blockid.sdk.R;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.fido2authenticator.nfc.NFCTransmission;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.ui.DeviceAuthSettingActivity;
import com.ixdevik.kernel.ui.IDPWebViewActivity;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.dataTransfer.BIDToVIDDataTransferActivity;
import com.ixdevik.kernel.ui.migration.MigrationActivity;
import com.yubico.yubikit.android.ui.OtpActivity;
import com.yubico.yubikit.android.ui.PromptActivityAccess;
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity;

import java.util.Objects;

public final class TaskRunnable implements Runnable {

    /**
     * Object the selected action works on; its class must match the branch for the type, or the
     * cast throws.
     */
    public final Object target;
    /**
     * Codes 0 to 10 each have their own branch; any other value takes the default YubiKey prompt
     * branch.
     */
    public final int type;

    /**
     * Shared by all instances and created on first use, so repeated shutter clicks reuse one
     * MediaActionSound.
     */
    private static android.media.MediaActionSound shutterSound;

    public TaskRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        int i;
        switch (type) {
            case 0:
                SettingsSession session = (SettingsSession) this.target;
                // Re-applies the settings already held in the session's own config.
                session.applySettings(session.config.settings);
                return;
            case 1:
                ((DeferrableSurface) this.target).close();
                return;
            case 2:
                androidx.camera.view.c_2.a(this.target);
                return;
            case 3:
                com.google.android.material.timepicker.c_2.s(this.target);
                return;
            case 4:
                // With auto-init enabled, a token sync starts if one is due.
                FirebaseMessaging messaging = (FirebaseMessaging) this.target;
                if (messaging.isAutoInitEnabled()) {
                    PrivateAccess.call(messaging, "startSyncIfNecessary");
                }
                return;
            case 5:
                CameraCaptureActivity scanner = (CameraCaptureActivity) this.target;

                // The click plays only in normal ringer mode; silent and vibrate modes skip it.
                if (((AudioManager) scanner.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    if (shutterSound == null) {
                        shutterSound = new android.media.MediaActionSound();
                    }
                    shutterSound.play(android.media.MediaActionSound.SHUTTER_CLICK);
                }
                return;
            case 6:
                ((NFCTransmission) this.target).release();
                return;
            case 7:
                // Hands the application object to the static exit check.
                MainApplication.exitIfTampered((MainApplication) this.target);
                return;
            case 8:
                LauncherActivity acti = (LauncherActivity) this.target;
                Objects.requireNonNull(acti);

                // A non-empty managed URL opens the web view with that URL and finishes the
                // launcher; a null or empty URL runs the device checks instead.
                String str = BaseActivity.getManagedIpdUrl(acti);
                if (TextUtils.isEmpty(str)) {
                    BIDGenericResponse fingerprintResponse = BlockIDSDK.getInstance().checkDeviceFingerPrintEnabled();
                    BIDGenericResponse securedResponse = BlockIDSDK.getInstance().checkIfDeviceIsSecured();
                    boolean isDeviceAuth = BrandingConfig.instance.appConstants.getPrimaryAuth()
                            .equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name());
                    // device auth as primary auth also needs the fingerprint to be enabled
                    if (securedResponse.getStatus() && (!isDeviceAuth || fingerprintResponse.getStatus())) {
                        // A required migration is started through the launcher's result launcher,
                        // so the launcher receives its result; otherwise the launcher moves on to
                        // the next screen directly.
                        if (DataMigrationHelper.getInstance().isDataMigrationRequired()) {
                            Intent intent = new Intent(acti, MigrationActivity.class);
                            intent.putExtra(StringLookup.decode(-151100323382891L), true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            acti.resultLauncher.launch(intent);
                        } else {
                            acti.proceedToNextScreen();
                        }
                    } else if (!MainApplication.isDeviceAuthSettingShown) {
                        // The static flag is set before the settings screen starts, so later runs
                        // that fail the checks skip it for as long as the flag stays set.
                        MainApplication.isDeviceAuthSettingShown = true;
                        Intent b6 = new Intent(acti, DeviceAuthSettingActivity.class);
                        // Clears the back stack behind the settings screen.
                        b6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        b6.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        acti.startActivity(b6);
                    }
                } else {
                    Intent q02 = new Intent(acti, IDPWebViewActivity.class);
                    q02.putExtra(StringLookup.decode(-150670826653291L), str);
                    q02.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    acti.startActivity(q02);
                    acti.finish();
                }
                return;
            case 9:
                BIDToVIDDataTransferActivity dataTransferActivity = (BIDToVIDDataTransferActivity) this.target;
                // Shows the success view based on the activity's own completion field.
                dataTransferActivity.showTransferSuccess(dataTransferActivity.complete);
                return;
            case 10:
                // The help text depends on NFC: with NFC enabled the prompt offers plug-in or tap,
                // otherwise plug-in only.
                YubiKeyPromptActivity otpActivity = (OtpActivity) this.target;
                if (!PromptActivityAccess.isNfcEnabled(otpActivity)) {
                    i = R.string.yubikit_prompt_plug_in;
                } else {
                    i = R.string.yubikit_prompt_plug_in_or_tap;
                }
                PromptActivityAccess.getHelpTextView(otpActivity).setText(i);
                return;
            default:
                // Makes the same choice of text as the OTP branch, for any YubiKey prompt
                // activity.
                YubiKeyPromptActivity someActivy = (YubiKeyPromptActivity) this.target;
                if (!PromptActivityAccess.isNfcEnabled(someActivy)) {
                    i = R.string.yubikit_prompt_plug_in;
                } else {
                    i = R.string.yubikit_prompt_plug_in_or_tap;
                }
                PromptActivityAccess.getHelpTextView(someActivy).setText(i);
                return;

        }
    }
}
