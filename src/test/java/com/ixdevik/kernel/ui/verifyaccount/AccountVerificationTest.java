/*
 * Drives the account verification screen under Robolectric against a local identity platform
 * server. setUp marks the device as secured and registers a wallet, and tearDown stops the server.
 * open() builds the screen from a magic link whose Base64 payload names that server and an access
 * code, then refuses location. One test enters a password, taps add, waits for verification to
 * settle and checks that exactly one account was linked with the server's origin. The other taps
 * add with no password and checks that nothing is verifying or linked.
 */
package com.ixdevik.kernel.ui.verifyaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.ui.LoggedInWallet;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An account added with directory credentials from a magic link (user id + password
 * checked by the identity platform, REST stand-in), and the form's own checks.
 */
@RunWith(AppTestRunner.class)
public class AccountVerificationTest {

    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Done before the wallet is registered and before any screen is built, so both see a
        // device with a screen lock.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = LoggedInWallet.register();
    }

    @After
    public void tearDown() {
        // Each test registers in setUp, so the server is stopped here after each one.
        server.stop();
    }

    /** The screen as the scanner opens it for a link whose code asks for a directory login; location refused. */
    private AccountVerificationActivity open() {
        // The payload is JSON naming the server's base URL, tag, community and access code;
        // NO_WRAP keeps Base64 from inserting line breaks, which would otherwise split the value
        // placed in the link's code query parameter.
        String code = Base64.encodeToString(("{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"" + LoggedInWallet.TAG
                + "\",\"community\":\"" + LoggedInWallet.COMMUNITY + "\",\"code\":\"authn-1\"}").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        server.accessCodes.put("authn-1", "");   // an invitation made in the admin console
        // The access code travels both inside the link and as its own extra, and K_AD_USER_ID
        // prefills the user id field that the first test expects to read bob.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountVerificationActivity.class)
                .putExtra("K_MAGIC_LINK_DATA", "https://host1/acr?code=" + code).putExtra("code", "authn-1")
                .putExtra("K_AD_USER_ID", "bob").putExtra("K_AUTH_TYPE", "authn");
        AccountVerificationActivity screen = Robolectric.buildActivity(AccountVerificationActivity.class, intent).setup().get();
        // The permission result is fed straight into the screen's callback, with no real
        // permission dialog, and the array gives two denied results for the permissions passed.
        screen.onRequestPermissionsResult(1041, AccountVerificationActivity.REQUIRED_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        return screen;
    }

    @Test
    public void directoryCredentialsLinkTheAccount() throws Exception {
        AccountVerificationActivity screen = open();
        assertTrue(screen.childLayout.isShown());
        assertEquals("bob", screen.userIdInput.getText().toString());
        screen.passwordInput.setText("secret");
        // The dialog showing before the click is kept so that a new one can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.addAccountButton.performClick();
        // Either condition ends the wait, so a verification that stops without opening a dialog
        // still ends it instead of waiting on the dialog alone.
        GrantedSdk.await(() -> !screen.isVerifying || ShadowDialog.getLatestDialog() != before);
        assertTrue("success shown", ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        List<BIDLinkedAccount> accounts = BIDVault.getInstance().getLinkedAccounts();
        assertEquals(1, accounts.size());
        // The origin's api must be the base URL carried in the link payload, and the expected user
        // id carries the access code authn-1.
        assertEquals(server.baseUrl(), accounts.get(0).getOrigin().api);
        assertEquals("user-authn-1", accounts.get(0).getUserId());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        AccountVerificationActivity screen = open();
        screen.addAccountButton.performClick();
        // The main looper is drained so that any work posted by the click has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isVerifying);
        // A null list and an empty list both count as nothing linked.
        assertTrue(BIDVault.getInstance().getLinkedAccounts() == null || BIDVault.getInstance().getLinkedAccounts().isEmpty());
    }
}
