/*
 * Runs the login flows across AuthenticatorActivity, ScanQRCodeActivity and UserConsentActivity
 * against a server that setUp registers and links to one user. Robolectric does not start
 * activities. So each test takes the intent an activity recorded, builds the next screen from it,
 * and hands that screen's result back with receiveResult. This follows the path a request takes:
 * scanner or push, then consent, then the authenticator sending it. Tests wait on UI state with
 * GrantedSdk.await, or idle the main looper, before asserting. The shown helper flattens a
 * laid-out view into its visible texts and is also used by other test classes.
 */
package com.ixdevik.kernel.ui.userconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LoggedInWallet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A login request read from a QR code (the part after the camera: the scanner's
 * handler with the text the camera gives), shown on the consent screen, approved, and sent to the
 * identity platform (REST stand-in) by AuthenticatorActivity; a pushed request for a linked or an
 * unlinked user, its details and the data it asks for as the consent screen lists them, and a denial; where each kind of scanned code leads (credentials, e-mail links,
 * ACR links checked with the platform, other hosts, refusals).
 */
@RunWith(AppTestRunner.class)
public class ConsentTest {

    /**
     * Created fresh for each test. Requests built by request() name its base URL and public key,
     * so every screen talks to it.
     */
    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = LoggedInWallet.register();
        // Links the test user, so pushes for that id count as linked and pushes for any other id
        // do not.
        LoggedInWallet.link(server, "alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a login request for session s-1 that carries this server's public key. Scopes and
     * authType are inserted verbatim, so "firstname,lastname,dl,ial" stays one comma-separated
     * string.
     */
    private String request(String scopes, String authType) {
        return "{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"" + LoggedInWallet.TAG + "\",\"community\":\""
                + LoggedInWallet.COMMUNITY + "\",\"publicKey\":\"" + server.publicKey + "\",\"session\":\"s-1\","
                + "\"scopes\":\"" + scopes + "\",\"authtype\":\"" + authType + "\"}";
    }

    /**
     * NO_WRAP keeps the encoding on a single line, which is the form given here to the scanner and
     * to the notification_data extra.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so results and dialogs set by posted work are
        // in place before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrLoginIsApprovedAndSentToTheServer() throws Exception {
        AuthenticatorActivity authenticator = Robolectric.buildActivity(AuthenticatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthenticatorActivity.class)).setup().get();
        // The authenticator opens the scanner for a result as soon as it is set up.
        ShadowActivity.IntentForResult scan = shadowOf(authenticator).getNextStartedActivityForResult();
        assertEquals(ScanQRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        // With the camera permission held the scanner starts at once; the camera's answer (the QR
        // text) comes through the scanner's result callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, scan.intent).setup().get();
        assertNotNull("scanner started", scanner.qrScannerHelper);
        assertTrue(scanner.scannerView.isShown());
        // Calls the scanner's callback directly with base64 of a request whose scope is Windows,
        // bypassing the camera.
        scanner.onQRScanResultResponse(base64(request("Windows", "none")));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent scanned = shadowOf(scanner).getResultIntent();
        // The scanner hands the request back rewritten: the Windows scope comes out as scep_creds.
        assertTrue(scanned.getStringExtra("authRequestModel"), scanned.getStringExtra("authRequestModel").contains("\"scopes\":\"scep_creds\""));

        // Only the account-independent scope is asked for, so the consent screen is next.
        scanned.putExtra("authRequestModel", scanned.getStringExtra("authRequestModel").replace("scep_creds", "did"));
        // Delivers the edited intent as the scanner's OK result, which makes the authenticator
        // start the consent screen.
        shadowOf(authenticator).receiveResult(scan.intent, Activity.RESULT_OK, scanned);
        idle();
        ShadowActivity.IntentForResult consent = shadowOf(authenticator).getNextStartedActivityForResult();
        assertNotNull("consent screen opened", consent);
        assertEquals(UserConsentActivity.class.getName(), consent.intent.getComponent().getClassName());

        UserConsentActivity consentScreen = Robolectric.buildActivity(UserConsentActivity.class, consent.intent).setup().get();
        // The approve button becomes visible only after the screen has loaded the request.
        GrantedSdk.await(() -> consentScreen.approveButton.getVisibility() == android.view.View.VISIBLE);
        consentScreen.approveButton.performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(consentScreen).getResultCode());

        shadowOf(authenticator).receiveResult(consent.intent, Activity.RESULT_OK, shadowOf(consentScreen).getResultIntent());
        // One of the two appears when the server answers: loadingDialog on success,
        // alertDialogHelper on failure. Waiting for either keeps a failure from hanging the test.
        GrantedSdk.await(() -> authenticator.loadingDialog != null || authenticator.alertDialogHelper != null);
        assertNotNull("login approved (server answered ok)", authenticator.loadingDialog);
        assertTrue(authenticator.loadingDialog.isShowing());
    }

    /** A pushed login asking for the name, the driving licence and the IAL, with where it comes from. */
    private AuthenticatorActivity pushed(String userId) {
        // replaceFirst swaps the request's final closing brace for a metadata object and then
        // closes the request again, so metadata becomes the last key. The $ anchor means only that
        // last brace is matched.
        String request = request("firstname,lastname,dl,ial", "none").replaceFirst("}$", ",\"metadata\":{"
                + "\"user_agent\":{\"raw\":\"Mozilla/5.0 (Windows NT 10.0; Win64)\"},\"network\":{\"ipAddress\":\"203.0.113.7\"},"
                + "\"location\":{\"city\":\"Austin\",\"region\":\"TX\",\"country\":\"US\"},\"application\":{\"name\":\"Payroll\"}}}");
        // The request goes in as base64 under notification_data, together with the target user id
        // and app_state Foreground.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AuthenticatorActivity.class)
                .putExtra("notification_data", base64(request)).putExtra("user_id", userId).putExtra("app_state", "Foreground");
        return Robolectric.buildActivity(AuthenticatorActivity.class, push).setup().get();
    }

    /** The words a list shows, row by row, laid out at a phone's width. */
    public static List<String> shown(View view) {
        // Measures at a fixed 1080 px width with no height limit, then lays out at the height the
        // view asked for, so the rows have positions before their texts are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        List<String> words = new ArrayList<>();
        collect(view, words);
        return words;
    }

    private static void collect(View view, List<String> words) {
        // Views that are GONE or INVISIBLE are skipped along with everything inside them, so
        // hidden labels never reach the result.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons extend TextView, so their labels such as More info are collected too.
            // Children are visited in order, which gives the texts row by row.
            words.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }

    @Test
    public void pushLoginForALinkedUserShowsTheRequestAndItsDataAndADenialClosesTheFlow() throws Exception {
        // The wallet holds a driving licence, as its registration leaves it.
        BIDDocumentProvider.getInstance().setDocument(new LinkedHashMap<>(Map.of("id", "D1234567", "type", "dl",
                "category", "identity_document", "proofedBy", "blockid", "documentId", "D1234567", "firstName", "Alice", "lastName", "Doe")));
        AuthenticatorActivity authenticator = pushed("alice");
        // Waits until the authenticator has started its next screen for a result.
        GrantedSdk.await(() -> shadowOf(authenticator).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(authenticator).getNextStartedActivityForResult();
        assertEquals(UserConsentActivity.class.getName(), consent.intent.getComponent().getClassName());
        // The consent intent carries over the user id and the from_push flag from the push.
        assertEquals("alice", consent.intent.getStringExtra("user_id"));
        assertTrue(consent.intent.getBooleanExtra("from_push", false));

        UserConsentActivity consentScreen = Robolectric.buildActivity(UserConsentActivity.class, consent.intent).setup().get();
        // Both lists get their adapters only after loading ends.
        GrantedSdk.await(() -> consentScreen.docsList.getAdapter() != null && consentScreen.userInfoList.getAdapter() != null);
        // The user agent is shown only as the part inside its parentheses. Two rows end with a
        // More info link, and the application name closes the list.
        assertEquals(List.of("alice", "Windows NT 10.0; Win64", "More info", "203.0.113.7", "More info", "Payroll"), shown(consentScreen.docsList));
        // Tapping More info in the row at child index 2 expands the fourth text, the IP address,
        // with a second line giving city, region and country.
        consentScreen.docsList.getChildAt(2).findViewById(R.id.txt_more_info).performClick();
        assertEquals("203.0.113.7\nAustin, TX, US", shown(consentScreen.docsList).get(3));
        // Name joins the document's first and last names, and the licence appears as its document
        // id. The ial scope adds no row here.
        assertEquals(List.of("Name", "Alice Doe", "Dl id", "D1234567"), shown(consentScreen.userInfoList));
        // Back counts as a denial: RESULT_CANCELED with K_REQUEST_CANCELED set to true, unlike a
        // refused factor.
        consentScreen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consentScreen).getResultCode());
        assertTrue(shadowOf(consentScreen).getResultIntent().getBooleanExtra("K_REQUEST_CANCELED", false));
        shadowOf(authenticator).receiveResult(consent.intent, Activity.RESULT_CANCELED, shadowOf(consentScreen).getResultIntent());
        idle();
        // No loading dialog means nothing was sent; the authenticator simply finishes.
        assertNull("nothing sent", authenticator.loadingDialog);
        assertTrue(authenticator.isFinishing());
    }

    @Test
    public void pushLoginForAnUnlinkedUserIsRefused() throws Exception {
        // This user id was never linked in setUp.
        AuthenticatorActivity authenticator = pushed("mallory");
        GrantedSdk.await(authenticator::isFinishing);
        // Permission requests are skipped, so the first real screen is HomeActivity. The next
        // assertion shows that no other screen followed it.
        assertEquals("back home, no consent asked", com.ixdevik.kernel.ui.applicationhome.HomeActivity.class.getName(), started(authenticator));
        assertNull(started(authenticator));
    }

    private ScanQRCodeActivity scan(String text, boolean vcOnly) {
        // K_IS_FROM_VC set to true makes the scanner accept credentials only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanQRCodeActivity.class).putExtra("K_IS_FROM_VC", vcOnly);
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, intent).setup().get();
        // Passes the text straight to the scanner's handler, as the camera would, then idles so
        // follow-up work runs.
        scanner.handleScannedCode(text);
        idle();
        return scanner;
    }

    /** The next screen the activity started (a permission request is not one). */
    private static String started(Activity activity) {
        Intent next;
        do {
            // Drains the recorded intents, dropping REQUEST_PERMISSIONS ones. An explicit intent
            // yields its class name. An implicit one yields its action, a space and its data, so a
            // VIEW intent gives android.intent.action.VIEW followed by the link. Returns null when
            // none remain.
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString();
    }

    @Test
    public void scannedCodesGoToTheirScreensAndUnknownOnesAreRefused() {
        // A JSON object with a vc key is treated as a credential and opens AddVCActivity.
        ScanQRCodeActivity scanner = scan("{\"vc\":{\"type\":\"Email\"}}", false);
        assertEquals(com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity.class.getName(), started(scanner));
        // A verify link on host1 opens e-mail enrollment.
        assertEquals(com.ixdevik.kernel.ui.email.EmailEnrollmentActivity.class.getName(), started(scan("https://host1/verify?t=1", false)));
        scanner = scan("https://elsewhere.example/acr?code=abc", false);
        // A link on a host outside the configuration is handed to the system as a VIEW intent, and
        // the scanner returns RESULT_CANCELED.
        assertEquals(Intent.ACTION_VIEW + " https://elsewhere.example/acr?code=abc", started(scanner));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        // Refused: an ACR link without a code, a session on an untrusted server, text that is no
        // request, and a login request while only credentials are wanted. None leaves the scanner.
        for (ScanQRCodeActivity refused : new ScanQRCodeActivity[] {scan("https://host1/acr", false),
                scan("https://evil.example/sessions/session/1", false), scan("not a request", false),
                scan(base64(request("email", "none")), true)}) {
            // Each refused code starts nothing, keeps the scanner open and leaves a dialog
            // showing. The fourth is a valid login request, refused only because this scanner was
            // opened for credentials.
            assertNull(started(refused));
            assertFalse(refused.isFinishing());
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void acrLinkFromAConfiguredHostIsCheckedAndOpensTheLinkPage() throws Exception {
        // The code parameter is base64 of JSON naming this server, the tag, the community and the
        // access code c-1.
        String code = base64("{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"" + LoggedInWallet.TAG + "\",\"community\":\""
                + LoggedInWallet.COMMUNITY + "\",\"code\":\"c-1\"}");
        server.accessCodes.put("c-1", "");   // an invitation made in the admin console
        ScanQRCodeActivity scanner = scan("https://host1/acr?code=" + code, false);
        // The scanner checks the code with the server while its progress bar shows; once the bar
        // is hidden, the check is done.
        GrantedSdk.await(() -> !scanner.progressBar.isShown());
        Intent next;
        // Skips intents without a component, so only a screen inside the app counts.
        do {
            next = shadowOf(scanner).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertNotNull("link page opened", next);
        // Either of the two link pages is accepted.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("ACRActivity")
                || next.getComponent().getClassName().endsWith("AccountVerificationActivity"));
        // The page receives the whole scanned link, plus the access code decoded from it.
        assertEquals("https://host1/acr?code=" + code, next.getStringExtra("K_MAGIC_LINK_DATA"));
        assertEquals("c-1", next.getStringExtra("code"));
    }
}
