/*
 * Drives e-mail verification through its screens against a local IdentityPlatformServer. One
 * server is kept for the whole class, and each setUp resets the SDK and registers a wallet whose
 * licence grants the e-mail and misc modules. enter types an address and fires the keyboard's Done
 * action; the tests then click continue, wait for a screen or a dialog, and check the intents and
 * the stored data. openLink follows the mailed link from the authenticator's QR scanner to the
 * e-mail screen, and the last test reads the code from the server's accessCodes.
 */
package com.ixdevik.kernel.ui.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * E-mail verification for a registered wallet on the server stand-in, with the licence
 * flags a granted licence leaves.
 */
@RunWith(AppTestRunner.class)
public class EmailJobsTest {

    /** Started once and left running: answers to requests still in flight reach no closed port. */
    private static IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started only once, however many times setUp runs.
        if (server == null) {
            server = IdentityPlatformServer.start();
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // The restoration data and the SDK are reset before registering, so no wallet is carried
        // over from an earlier run.
        BlockIDSDK.getInstance().resetRestorationData();
        MainApplication.resetSdk("test start");
        GrantedSdk.register(server, "mod_email", "mod_misc");   // the verified e-mail is a misc document
    }

    private static EmailEnrollmentActivity enter(String email) {
        EmailEnrollmentActivity screen = Robolectric.buildActivity(EmailEnrollmentActivity.class).setup().get();
        screen.emailInput.setText(email);
        // The Done action is what checks the address; an invalid one disables continue and shows
        // the error dialog.
        screen.emailInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return screen;
    }

    @Test
    public void codeIsSentToTheAddressAndTheCheckMailScreenShown() throws Exception {
        EmailEnrollmentActivity screen = enter("ann@example.com");
        assertTrue(screen.continueButton.isEnabled());
        screen.continueButton.performClick();
        // Waits until either the next screen is queued or a dialog appears, since the send runs
        // off the main thread.
        GrantedSdk.await(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);

        Intent check = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckEmailActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("ann@example.com", check.getStringExtra("emailID"));
        // The address is also kept in shared preferences under emailID.
        assertEquals("ann@example.com", SharedPrefsHelper.instance.getString("emailID"));

        CheckEmailActivity checkScreen = Robolectric.buildActivity(CheckEmailActivity.class, check).setup().get();
        checkScreen.findViewById(R.id.btn_resend_email).performClick();
        // Resend returns RESULT_OK and finishes, handing control back to the screen before it.
        assertEquals(Activity.RESULT_OK, shadowOf(checkScreen).getResultCode());
        assertTrue(checkScreen.isFinishing());
    }

    @Test
    public void anInvalidAddressIsRefusedBeforeAnythingIsSent() {
        // ann@ has no domain, so it is refused at the Done action before any request is made.
        EmailEnrollmentActivity screen = enter("ann@");
        assertFalse(screen.continueButton.isEnabled());
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.label_invalid_email), dialog.titleView.getText().toString());
    }

    /** The mail's link scanned as Home's scan tile opens it: the authenticator's scanner routes it to the e-mail screen. */
    private static EmailEnrollmentActivity openLink(String code) {
        AuthenticatorActivity authenticator = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        // The authenticator starts its scanner for a result as soon as it is built; that intent is
        // used to build the scanner.
        Intent scan = shadowOf(authenticator).getNextStartedActivityForResult().intent;
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, scan).setup().get();
        // The link's email query parameter carries the access code.
        scanner.handleScannedCode("https://host1/verify?email=" + code);
        Intent link;
        do {
            link = shadowOf(scanner).getNextStartedActivity();   // a permission request is not a screen
        } while (link.getComponent() == null);
        EmailEnrollmentActivity screen = Robolectric.buildActivity(EmailEnrollmentActivity.class, link).setup().get();
        // Non-empty info text shows that the screen read the link it was opened with.
        assertFalse(screen.infoText.getText().toString().isEmpty());
        return screen;
    }

    /**
     * From the mail's link to My Identity's Email row, in two wallets with their own addresses (the
     * link carries the code that the stand-in mailed, read from what it holds); a link whose code the
     * server does not hold shows the error and stores nothing.
     */
    @Test
    public void addressVerifiedThroughItsLinkShowsOnMyIdentity() throws Exception {
        for (String email : new String[] {"ann@example.com", "bob@example.com"}) {
            // Each address gets a fresh SDK and wallet, so the second run does not see the first
            // one's document.
            setUp();
            enter(email).continueButton.performClick();
            GrantedSdk.await(() -> server.accessCodes.containsValue(email));
            String code = server.accessCodes.entrySet().stream().filter(e -> e.getValue().equals(email)).map(Map.Entry::getKey).findFirst().get();

            EmailEnrollmentActivity screen = openLink(code);
            String[] opened = {""};   // the last screen started; an intent with no screen is passed over
            GrantedSdk.await(() -> {
                Intent next = shadowOf(screen).getNextStartedActivity();
                opened[0] = next != null && next.getComponent() != null ? next.getComponent().getClassName() : opened[0];
                return opened[0].equals(HomeActivity.class.getName());
            });
            // The verified address is kept as an email document of type misc_document.
            assertTrue(BIDDocumentProvider.getInstance().getUserDocument(null, "email", "misc_document").contains(email));
            MyIdentityActivity identity = Robolectric.buildActivity(MyIdentityActivity.class).setup().get();
            assertTrue(identity.personalItems.stream().anyMatch(row -> row.name.equals(identity.getString(R.string.label_email)) && row.successIcon != null));
        }

        setUp();
        // A code the server never issued leads to the verification-failed dialog, and no document
        // is enrolled.
        EmailEnrollmentActivity screen = openLink("never-sent");
        GrantedSdk.await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals(screen.getString(R.string.label_email_verification_failed), ((ErrorDialog) ShadowDialog.getLatestDialog()).titleView.getText().toString());
        assertFalse(BIDDocumentProvider.getInstance().isDocumentEnrolled("email", "misc_document"));
    }
}
