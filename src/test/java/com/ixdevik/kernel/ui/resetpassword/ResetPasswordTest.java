/*
 * Robolectric tests for the reset-password screen on a wallet with one linked account made in
 * setUp. open builds the screen from an intent that carries that account as JSON, then hands it
 * the device check's result directly instead of a biometric prompt. submit types the password and
 * its confirmation and taps OK; isSubmitting turning true is the sign that a password passed the
 * screen's checks and went to the server. One test takes the whole path from Home with the policy
 * served by the account's directory module; the others set a policy on the account before open.
 */
package com.ixdevik.kernel.ui.resetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LoggedInWallet;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.utils.SuccessDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reset account password: after the device check, a password the policy accepts goes to the server. */
@RunWith(AppTestRunner.class)
public class ResetPasswordTest {
    private Application app;
    private IdentityPlatformServer server;
    private BIDLinkedAccount account;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = LoggedInWallet.register();
        // Policy tests change this account before calling open, which serialises it, so the policy
        // must be set first.
        account = LoggedInWallet.link(server, "alice@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen as Home opens it, after the device's biometric prompt answered with this result. */
    private ResetPasswordActivity open(boolean deviceCheckPassed) {
        Intent intent = new Intent(app, ResetPasswordActivity.class)
                .putExtra("linkedAccount", new Gson().toJson(account)).putExtra("listPosition", 0);
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        // false makes the screen finish, as failedDeviceCheckClosesScreen checks.
        screen.onBiometricAuthResult(deviceCheckPassed, null);
        return screen;
    }

    /** Types into the fields the screen shows (its two boxes) and taps OK. */
    private static void submit(ResetPasswordActivity screen, String password, String confirmation) {
        ((TextInputLayout) screen.findViewById(R.id.til_password)).getEditText().setText(password);
        ((TextInputLayout) screen.findViewById(R.id.til_confirm_password)).getEditText().setText(confirmation);
        // A refused password or a mismatched confirmation leaves isSubmitting false and nothing is
        // sent.
        screen.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void directoryAccountResetsItsPasswordFromHome() throws Exception {
        // A redeemed directory account is what makes Home show the reset-password row.
        LoggedInWallet.redeem(server, "authn-1", "bob");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));   // online
        // The connectivity broadcast is delivered on the main looper, so Home sees itself online
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        View resetRow = home.findViewById(R.id.txt_reset_password);
        assertTrue(resetRow.isShown());
        resetRow.performClick();
        // the account's password policy comes first, from its directory module
        Intent[] reset = new Intent[1];
        // Home first fetches the policy, then starts the reset screen; any other intents started
        // meanwhile are taken off the queue and skipped.
        assertTrue(LoggedInWallet.idleUntil(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && new ComponentName(app, ResetPasswordActivity.class).equals(next.getComponent())) {
                reset[0] = next;
            }
            return reset[0] != null;
        }));
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, reset[0]).setup().get();
        screen.onBiometricAuthResult(true, null);
        // Refused by the policy from the directory module, which needs a digit.
        submit(screen, "NewPassword", "NewPassword");     // without a digit: refused by the module's policy
        assertFalse(screen.isSubmitting);
        submit(screen, "N3w-Passw0rd", "N3w-Passw0rd");

        assertTrue(screen.isSubmitting);
        // The success dialog appears only after the server answers.
        assertTrue(LoggedInWallet.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog));
        // the notice is drawn, its message in it
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message);
        assertEquals(app.getString(R.string.label_pwd_reset_was_successful), message.getText().toString());
        // A width above zero shows the dialog was actually laid out, not just created.
        assertTrue(message.isShown() && message.getWidth() > 0);
        // Within two seconds after the notice the screen closes by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedDeviceCheckClosesScreen() {
        assertTrue(open(false).isFinishing());
    }

    @Test
    public void mismatchedOrPolicyBreakingPasswordIsNotSent() {
        // At least 8 characters, at least one digit, no user name, and no character more than
        // twice in a row.
        BIDPasswordPolicy policy = new Gson().fromJson("{\"allowed\":true,\"descriptions\":[\"8+ characters, a digit, no user name\"],"
                + "\"rules\":{\"min_enabled\":true,\"min\":8,\"min_numbers_enabled\":true,\"min_numbers\":1,"
                + "\"noUsername_enabled\":true,\"noUsername\":true,\"allowInRow_enabled\":true,\"allowInRow\":2}}", BIDPasswordPolicy.class);
        account.setPasswordPolicy(policy);
        ResetPasswordActivity screen = open(true);

        submit(screen, "Passw0rd1", "Passw0rd2");       // not the same
        // short1 has 6 characters, below the minimum of 8.
        submit(screen, "short1", "short1");             // too short
        submit(screen, "NoDigitsHere", "NoDigitsHere"); // no digit
        // Holds the account's user name inside it.
        submit(screen, "xalice@example.com1", "xalice@example.com1"); // holds the user name
        // Three a's in a row exceed allowInRow of 2.
        submit(screen, "Paaassw0rd", "Paaassw0rd");     // a character three times in a row
        assertFalse(screen.isSubmitting);

        // Passw0rd has 8 characters and one digit; its double s stays within two in a row, so it
        // is sent.
        submit(screen, "Passw0rd", "Passw0rd");
        assertTrue(screen.isSubmitting);
    }

    /** A policy without descriptions still refuses a short password; an escaped allowed character ("\\$") is allowed. */
    @Test
    public void policyWithoutDescriptionsAndEscapedSpecialCharacter() {
        // In Java the literal is backslash, backslash, dollar; JSON decoding leaves
        // backslash-dollar, so the policy must read the backslash as an escape for an allowed $.
        account.setPasswordPolicy(new Gson().fromJson("{\"allowed\":true,\"descriptions\":[],\"rules\":{\"min_enabled\":true,\"min\":8,"
                + "\"special_chars_allowed_enabled\":true,\"special_chars_allowed\":\"\\\\$\"}}", BIDPasswordPolicy.class));
        ResetPasswordActivity screen = open(true);

        // Six characters, below 8, refused though the policy has no descriptions.
        submit(screen, "short1", "short1");
        assertFalse(screen.isSubmitting);
        // Nine characters using the allowed $, so it is sent.
        submit(screen, "Passw0rd$", "Passw0rd$");
        assertTrue(screen.isSubmitting);
    }
}
