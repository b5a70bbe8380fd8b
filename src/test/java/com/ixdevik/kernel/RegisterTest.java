package com.ixdevik.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;

import app.callbacks.DelayedDismissRunnable;
import app.dialogs.EulaLinkSpan;
import app.push.TenantConfig;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.license.BIDLicenseValidator;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccBackupActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.WebViewActivity;
import com.ixdevik.kernel.ui.registerationscreen.RegisterTenant;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.MnemonicPhraseActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import config.ConfigHolder;
import strings.StringLookup;

/**
 * Registration: a new wallet and tenant from the register button, with a tenant
 * scanned from a QR code, the recovery-phrase backup that commits the wallet, and the EULA link.
 */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    private Application app;
    private IdentityPlatformServer server;

    @BeforeClass
    public static void keepJvmOnBackgroundErrors() {
        // See StartTest: Firebase Sessions' background error must not end the JVM.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = TestWallet.server();
        // The app's tenant on the stand-in (as a scanned tenant sets it); an unregistered SDK.
        RegisterTenant tenant = new RegisterTenant();
        tenant.tag = "acme";
        tenant.community = "default";
        tenant.api = server.baseUrl();
        MainApplication.instance.tenant = tenant;
        MainApplication.useDefaultTenant = false;
        TestWallet.settle();
        BlockIDSDK.getInstance().resetSDK(StringLookup.getString(-140770927036011L), TenantConfig.tenant, "test start");
        BIDAuthProvider.getInstance().lockSDK();
    }

    @After
    public void tearDown() {
        MainApplication.useDefaultTenant = true;
    }

    private UserNotRegisterActivity registerScreen() {
        return Robolectric.buildActivity(UserNotRegisterActivity.class).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** "Register" runs the tenant set-up against the server; its licence check refuses, so nothing is registered. */
    @Test
    public void registerIsRefusedByTheLicenceCheck() throws Exception {
        UserNotRegisterActivity screen = registerScreen();
        screen.registerButton.performClick();
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        GrantedSdk.await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(ErrorManager.License.INVALID.getMessage(), dialog.messageView.getText().toString());
        assertNull(BlockIDSDK.getInstance().getTenant());
        assertFalse(BlockIDSDK.getInstance().isReady());
        assertNull(next(screen));
        dialog.btn1.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.registerButton.getVisibility());
        assertEquals(View.GONE, screen.progressBar.getVisibility());
    }

    /**
     * After a granted licence (its state put in the vault: tenant, server key, modules):
     * "Register" makes a wallet, the backup shows its 12 words, "continue" (after the check box)
     * commits it and leads to the primary-factor set-up.
     */
    @Test
    public void registerThenBackUpPhraseCommitsWallet() throws Exception {
        BIDTenant tenant = new BIDTenant("acme", "default", server.baseUrl());
        BIDVault.getInstance().setBidTenant(tenant);
        BIDVault.getInstance().setAppTenant(tenant);
        BIDVault.getInstance().setServerPublicKey(server.publicKey);
        BIDLicenseValidator.getInstance().setLicense(BIDUtil.JSONStringToObject(
                "{\"isAuthorized\":true,\"expiry\":\"2099-01-01T00:00:00.000Z\",\"modules\":{\"mod_pin\":true}}", BIDLicense.class));
        BlockIDSDK.getInstance().setLicenseKey(StringLookup.getString(-140770927036011L));

        UserNotRegisterActivity screen = registerScreen();
        screen.registerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = next(screen);
        assertEquals(AccBackupActivity.class.getName(), intent.getComponent().getClassName());
        AccBackupActivity backup = Robolectric.buildActivity(AccBackupActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.label_ac_backup), backup.headerText.getText().toString());
        backup.nextButton.performClick();
        intent = next(backup);
        MnemonicPhraseActivity phrase = Robolectric.buildActivity(MnemonicPhraseActivity.class, intent).setup().get();
        List<String> words = BlockIDSDK.getInstance().getMnemonic();
        assertEquals(12, words.size());
        assertEquals(words.get(11), phrase.phraseViews[11].getText().toString());
        assertFalse(phrase.okButton.isEnabled());
        phrase.checkBox.setChecked(true);
        assertTrue(phrase.okButton.isEnabled());
        phrase.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BlockIDSDK.getInstance().isReady());
        assertEquals(ApplicationAuthActivity.class.getName(), next(phrase).getComponent().getClassName());
    }

    /** Backing out of the backup during registration drops the new wallet and returns to registration. */
    @Test
    public void backingOutOfBackupDropsNewWallet() {
        BlockIDSDK.getInstance().initiateWallet();
        Intent intent = new Intent(app, AccBackupActivity.class).putExtra("K_FLOW", AccBackupActivity.WORKFLOW_TYPE.REGISTRATION);
        AccBackupActivity backup = Robolectric.buildActivity(AccBackupActivity.class, intent).setup().get();
        backup.onBackPressed();
        assertEquals(UserNotRegisterActivity.class.getName(), next(backup).getComponent().getClassName());
        assertFalse(BlockIDSDK.getInstance().isReady());
        assertNull(BIDVault.getInstance().getDefaultWallet());
    }

    /** Five quick taps on the logo ask for the secure-area PIN; a wrong one closes the dialog and nothing else. */
    @Test
    public void logoTapsAskForSecureAreaPin() {
        UserNotRegisterActivity screen = registerScreen();
        // The register page shows the logo; the QR page waits behind the PIN.
        assertTrue(screen.logoImage.isShown() && screen.logoImage.getHeight() > 0);
        assertEquals(View.GONE, screen.qrLayout.getVisibility());
        for (int i = 0; i < 4; i++) screen.logoImage.performClick();
        assertNull(screen.configHolder);
        screen.logoImage.performClick();
        ConfigHolder pinDialog = screen.configHolder;
        assertTrue(pinDialog.isShowing());
        pinDialog.pinInput.setText("0000");
        pinDialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(pinDialog.isShowing());
        assertEquals(View.VISIBLE, screen.registerLayout.getVisibility());
    }

    /**
     * A tenant from a QR scan, after the camera (no camera here: the scan-result handler gets the text a scan gives): a
     * scanned tenant becomes the app's tenant and is registered, which the licence check refuses.
     */
    @Test
    public void scannedTenantIsRegistered() throws Exception {
        MainApplication.useDefaultTenant = true;
        UserNotRegisterActivity screen = registerScreen();
        screen.qrLayout.setVisibility(View.VISIBLE);
        screen.registerLayout.setVisibility(View.GONE);
        String qr = "{\"tag\":\"scanned\",\"version\":\"1\",\"api\":\"" + server.baseUrl() + "\",\"community\":\"default\"}";
        screen.runOnUiThread(new DelayedDismissRunnable(screen, qr, 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainApplication.useDefaultTenant);
        assertEquals("scanned", MainApplication.instance.tenant.getTag());
        assertEquals(View.GONE, screen.qrLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        GrantedSdk.await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(ErrorManager.License.INVALID.getMessage(), dialog.messageView.getText().toString());
        assertNull(BlockIDSDK.getInstance().getTenant());
        shadowOf(Looper.getMainLooper()).idle();
        // icon, title, the message on one line (at a dialog's width), a thin divider, then OK
        assertTrue(dialog.iconView.getBottom() <= dialog.titleView.getTop() && dialog.titleView.getBottom() <= dialog.messageView.getTop());
        assertEquals(1, dialog.messageView.getLineCount());
        assertTrue(dialog.findViewById(R.id.view_dialog_error).getHeight() <= 4 && dialog.btn1.getHeight() > 0);
        dialog.btn1.performClick();
        assertFalse(dialog.isShowing());
    }

    /** The agreement text links to the EULA. */
    @Test
    public void agreementLinkOpensEula() {
        UserNotRegisterActivity screen = registerScreen();
        Spanned text = (Spanned) screen.agreementText.getText();
        EulaLinkSpan[] links = text.getSpans(0, text.length(), EulaLinkSpan.class);
        assertEquals(1, links.length);
        assertEquals("User Agreement", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(screen.agreementText);
        Intent intent = next(screen);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("EULA", String.valueOf(intent.getSerializableExtra("K_WEBVIEW_FLOW")));
    }
}
