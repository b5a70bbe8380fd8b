package com.ixdevik.kernel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;

import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccBackupActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.OtpFragment;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;
import com.ixdevik.kernel.ui.registerationscreen.RegisterTenant;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.MnemonicPhraseActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * A new wallet's app OTP, behind the licence step only: its answer is handed
 * over granted (GrantedLicence; the stand-in itself always refuses). The TOTP clock is the test's.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = GrantedLicence.class, instrumentedPackages = "com.ixdevik.blockid.sdk.totp")
public class NewWalletOtpTest {

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the start: "Register" runs the tenant set-up on the stand-in, which hands over the
     * community's OTP seed; the backup commits the wallet, the PIN is enrolled, and Home's OTP tab
     * shows a 6-digit code that its countdown changes with the 30 s step.
     */
    @Test
    public void registeredWalletShowsItsOtpOnHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        RegisterTenant tenant = new RegisterTenant();
        tenant.tag = "acme";
        tenant.community = "default";
        tenant.api = TestWallet.server().baseUrl();
        MainApplication.instance.tenant = tenant;
        MainApplication.useDefaultTenant = false;

        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        UserNotRegisterActivity screen = Robolectric.buildActivity(UserNotRegisterActivity.class, next(splash)).setup().get();
        screen.registerButton.performClick();
        GrantedSdk.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        AccBackupActivity backup = Robolectric.buildActivity(AccBackupActivity.class, next(screen)).setup().get();
        backup.nextButton.performClick();
        MnemonicPhraseActivity phrase = Robolectric.buildActivity(MnemonicPhraseActivity.class, next(backup)).setup().get();
        phrase.checkBox.setChecked(true);
        phrase.okButton.performClick();
        idle();
        assertFalse(BIDVault.getInstance().getOtpSeed().isEmpty());

        ApplicationAuthActivity auth = Robolectric.buildActivity(ApplicationAuthActivity.class, next(phrase)).setup().get();
        auth.deviceAuthButton.performClick();
        Intent enrol = next(auth);
        EnrollPinActivity pin = Robolectric.buildActivity(EnrollPinActivity.class, enrol).setup().get();
        shadowOf(pin).setCurrentFocus(pin.pinInput);
        pin.pinInput.setText("13572468");
        pin.nextButton.performClick();
        GrantedSdk.await(pin::isFinishing);
        shadowOf(auth).receiveResult(enrol, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(auth)).setup().get();
        UserHomeFragment tabs = (UserHomeFragment) home.getSupportFragmentManager().findFragmentByTag("USERHOME_FRAGMENT_TAG");
        // A device draws the countdown's frames at its display's pace (Robolectric would run them at
        // once, and the endless countdown would never let the looper idle).
        ShadowChoreographer.setPaused(true);
        tabs.homePager.setCurrentItem(1);
        GrantedSdk.frames(Duration.ofSeconds(1));
        OtpFragment otp = (OtpFragment) tabs.fragments.get(1);
        String code = otp.totpText.getText().toString();
        assertTrue(code, code.matches("\\d{6}"));

        // the countdown's end shows the next step's code
        GrantedSdk.frames(Duration.ofSeconds(32));
        String nextCode = otp.totpText.getText().toString();
        assertTrue(nextCode, nextCode.matches("\\d{6}"));
        assertNotEquals(code, nextCode);
    }
}
