/*
 * Covers the credential wallet. AddVCActivity stores a credential, which is read back through
 * BIDDocumentProvider as one JSON array under the verified_credential misc_document.
 * VerifiableCredentialsActivity lists credentials and opens them, and VCDetailActivity shows
 * expiry and deletes. A pushed login with a vc_ scope goes from the authenticator to the wallet as
 * a picker, then to the consent screen and back, each result handed on with receiveResult. The
 * session answer the server recorded is then checked for the picked credential. Two tests cover
 * credential download links, scanned or passed as K_MAGIC_LINK_DATA, that open AddVCActivity with
 * the fetched JSON.
 */
package com.ixdevik.kernel.ui.verifiedcredentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.manager.b_2;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LoggedInWallet;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.ui.userconsent.ConsentTest;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A credential added from its JSON (stored as a verified_credential document on
 * the REST stand-in), listed in the wallet, opened, deleted; and a login asking for a credential
 * type that the wallet holds, presented through the consent screen.
 */
@RunWith(AppTestRunner.class)
public class VerifiableCredentialsTest {

    /**
     * One EmploymentCredential. Tests derive variants by string replacement: another id and type,
     * the issuer id set to the server URL, or an added expirationDate.
     */
    private static final String VC = "{\"vc\":{\"id\":\"urn:vc:1\",\"type\":[\"VerifiableCredential\",\"EmploymentCredential\"],"
            + "\"issuanceDate\":\"2024-01-02T03:04:05.000Z\",\"issuer\":{\"id\":\"did:issuer\",\"tenantId\":\"t\",\"communityId\":\"c\"},"
            + "\"credentialSubject\":{\"companyName\":\"Acme\",\"name\":\"Alice\"}}}";

    /**
     * Server of the wallet registered in setUp. The push test reads the session answers it
     * recorded.
     */
    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = LoggedInWallet.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the verified_credential document from the misc_document category; an empty result
     * means nothing is stored.
     */
    private static String stored() {
        return BIDDocumentProvider.getInstance().getUserDocument(null, "verified_credential",
                BIDDocumentProvider.RegisterDocCategory.misc_document.name());
    }

    private static int count() {
        try {
            // All credentials live in one JSON array, so its length is the count. An empty read
            // counts as zero, and unparsable JSON fails the test through an AssertionError.
            return TextUtils.isEmpty(stored()) ? 0 : new JSONArray(stored()).length();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds VC through AddVCActivity's Add button and waits for the outcome. */
    private static AddVCActivity add(String vc) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddVCActivity.class).putExtra("K_VC_DATA", vc);
        AddVCActivity screen = Robolectric.buildActivity(AddVCActivity.class, intent).setup().get();
        // Keeps the latest dialog from before the tap, so the wait below ends on a new dialog,
        // whichever outcome it shows.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.addButton.performClick();
        GrantedSdk.await(() -> ShadowDialog.getLatestDialog() != before);
        return screen;
    }

    @Test
    public void addedCredentialIsStoredOnceAsAVerifiedCredential() throws Exception {
        AddVCActivity screen = add(VC);
        // The screen shows EmploymentCredential from the type list, not VerifiableCredential.
        assertEquals("EmploymentCredential", screen.credTypeText.getText().toString());
        assertFalse(TextUtils.isEmpty(stored()));
        JSONArray credentials = new JSONArray(stored());
        assertEquals(1, credentials.length());
        assertEquals("urn:vc:1", credentials.getJSONObject(0).getString("id"));
        // The stored entry keeps the credential's id and its type as vcType.
        assertEquals("EmploymentCredential", credentials.getJSONObject(0).getString("vcType"));

        // The same credential again: refused before anything is sent.
        Dialog success = ShadowDialog.getLatestDialog();
        screen.addButton.performClick();
        // Idling is enough here. The new dialog must be an ErrorDialog, and the stored array still
        // holds one entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != success && ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals(1, new JSONArray(stored()).length());
    }

    @Test
    public void walletListsTheCredentialAndItsDetailDeletesIt() throws Exception {
        add(VC);
        VerifiableCredentialsActivity wallet = Robolectric.buildActivity(VerifiableCredentialsActivity.class).setup().get();
        RecyclerView list = wallet.detailsRecycler;
        // measure(0, 0) is unspecified in both directions. The layout that follows gives the
        // RecyclerView room, so its first row exists as a child that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping a row opens VCDetailActivity for that credential.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(wallet).getNextStartedActivity();
        assertEquals(VCDetailActivity.class.getName(), detail.getComponent().getClassName());

        VCDetailActivity screen = Robolectric.buildActivity(VCDetailActivity.class, detail).setup().get();
        // Without an expirationDate, the expiry badge stays hidden.
        assertEquals(View.GONE, screen.expiryButton.getVisibility());
        // btn1 of the confirmation dialog confirms the delete. The wait ends when the array is
        // empty or the screen closes, and the assertion after it requires the empty array.
        screen.deleteIcon.performClick();
        ((ErrorDialog) ShadowDialog.getLatestDialog()).btn1.performClick();
        GrantedSdk.await(() -> count() == 0 || screen.isFinishing());
        assertEquals(0, count());
    }

    @Test
    public void expiredCredentialShowsTheExpiredBadge() {
        // Inserts an expirationDate in the past, just before issuanceDate.
        String expired = VC.replace("\"issuanceDate\"", "\"expirationDate\":\"2020-01-01T00:00:00.000Z\",\"issuanceDate\"");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VCDetailActivity.class).putExtra("K_VC_DATA", expired);
        VCDetailActivity screen = Robolectric.buildActivity(VCDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.expiryButton.getVisibility());
        // The badge shows the expired label.
        assertEquals(screen.getString(R.string.label_expired), screen.expiryButton.getText().toString());
    }

    /**
     * A pushed login for a linked user asking for a credential type; of two credentials the
     * matching one is offered, picked, shown on the consent screen (its card and fields) and
     * approved: the presentation made for it (vp/create) goes back to the request, which is
     * answered (the session's authenticate) with it in.
     */
    @Test
    public void pushedLoginAskingForAHeldCredentialTypeIsAnsweredWithItsPresentation() throws Exception {
        LoggedInWallet.link(server, "alice");
        // The issuer id becomes the server's base URL, which the consent screen shows later.
        add(VC.replace("did:issuer", server.baseUrl()));
        // A second credential with another id and type, which the request does not ask for.
        add(VC.replace("urn:vc:1", "urn:vc:2").replace("EmploymentCredential", "EmailCredential"));
        // The scope vc_employmentcredential names the type in lower case. It still matches
        // EmploymentCredential, as the single listed row shows.
        String request = "{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"" + LoggedInWallet.TAG + "\",\"community\":\""
                + LoggedInWallet.COMMUNITY + "\",\"publicKey\":\"" + server.publicKey + "\",\"session\":\"s-1\","
                + "\"scopes\":\"vc_employmentcredential\",\"authtype\":\"none\"}";
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AuthenticatorActivity.class).putExtra("user_id", "alice")
                .putExtra("notification_data", Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        AuthenticatorActivity authenticator = Robolectric.buildActivity(AuthenticatorActivity.class, push).setup().get();
        GrantedSdk.await(() -> shadowOf(authenticator).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult presentation = shadowOf(authenticator).getNextStartedActivityForResult();
        // For a credential scope, the authenticator opens the wallet as a picker instead of the
        // consent screen.
        assertEquals(VerifiableCredentialsActivity.class.getName(), presentation.intent.getComponent().getClassName());

        VerifiableCredentialsActivity wallet = Robolectric.buildActivity(VerifiableCredentialsActivity.class, presentation.intent).setup().get();
        RecyclerView list = wallet.detailsRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Only the matching credential is listed, one of the two stored.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // Tapping the row picks it; the add button then opens consent with the picked credential
        // in K_VC_OBJECT.
        wallet.addButton.performClick();
        ShadowActivity.IntentForResult consent = shadowOf(wallet).getNextStartedActivityForResult();
        assertTrue(consent.intent.getStringExtra("K_VC_OBJECT").contains("urn:vc:1"));

        UserConsentActivity consentScreen = Robolectric.buildActivity(UserConsentActivity.class, consent.intent).setup().get();
        GrantedSdk.await(() -> consentScreen.docsList.getAdapter() != null && consentScreen.userInfoList.getAdapter() != null);
        // The docs list shows the user id and the issuer id.
        assertEquals(List.of("alice", server.baseUrl()), ConsentTest.shown(consentScreen.docsList));
        // The card shows the type, companyName from the subject as the issuer, and the date part
        // of issuanceDate.
        assertEquals(List.of("EmploymentCredential", "Issued by", "Acme", "Issued on", "2024-01-02"), ConsentTest.shown(consentScreen.placeholderCard));
        // From the subject only companyName is listed, followed by a More info link.
        assertEquals(List.of("companyName", "Acme", "More info"), ConsentTest.shown(consentScreen.userInfoList));
        consentScreen.approveButton.performClick();
        GrantedSdk.await(consentScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(consentScreen).getResultCode());
        // Results travel back up the chain: consent to the wallet, which finishes, then the
        // wallet's result to the authenticator.
        shadowOf(wallet).receiveResult(consent.intent, Activity.RESULT_OK, shadowOf(consentScreen).getResultIntent());
        assertTrue(wallet.isFinishing());
        shadowOf(authenticator).receiveResult(presentation.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        GrantedSdk.await(() -> authenticator.loadingDialog != null || authenticator.alertDialogHelper != null);
        assertNotNull("login approved (server answered ok)", authenticator.loadingDialog);
        assertTrue(authenticator.loadingDialog.isShowing());

        // The session was answered with the presentation the credential service made (sealed for the wallet) for the picked credential.
        JSONObject sent = new JSONObject(server.authenticated.get("/api/r1/community/default/session/s-1/authenticate"));
        // The answer carries the presentation under vp_ plus the credential type, sealed in its
        // data field.
        String sealed = sent.getJSONObject("vp_EmploymentCredential").getString("data");
        JSONObject vp = new JSONObject(b_2.b().d(server.publicKey, BIDVault.getInstance().getDefaultWallet().getPrivateKey(), sealed));
        // The opened payload records the vp/create call. Its first credential is urn:vc:1, the one
        // picked, not urn:vc:2.
        assertTrue(vp.getString("path"), vp.getString("path").endsWith("/vp/create"));
        assertEquals("urn:vc:1", vp.getJSONObject("request").getJSONArray("vcs").getJSONObject(0).getJSONObject("vc").getString("id"));
    }

    @Test
    public void credentialDownloadLinkScannedInTheWalletOpensAddCredential() throws Exception {
        // The scanner is restricted to credentials through K_IS_FROM_VC.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity.class)
                .putExtra("K_IS_FROM_VC", true);
        com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity scanner = Robolectric.buildActivity(
                com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity.class, intent).setup().get();
        // The download_uri query parameter points at the server's download path for badge-7, and
        // the scanner fetches from it.
        scanner.handleScannedCode("https://vendor.example/vcs/vc/badge-7?download_uri=" + server.baseUrl() + "/vcs/vc/badge-7/download");
        // The wait ends when the scanner finishes or when its progress bar hides after the fetch.
        GrantedSdk.await(() -> scanner.isFinishing() || !scanner.progressBar.isShown());
        Intent add;
        // Implicit intents are skipped until one that names a screen is found.
        do {
            add = shadowOf(scanner).getNextStartedActivity();
        } while (add != null && add.getComponent() == null);
        assertNotNull("add credential opened", add);
        assertEquals(AddVCActivity.class.getName(), add.getComponent().getClassName());
        // The fetched JSON, containing the id urn:vc:badge-7, reaches AddVCActivity as K_VC_DATA.
        assertTrue(add.getStringExtra("K_VC_DATA"), add.getStringExtra("K_VC_DATA").contains("urn:vc:badge-7"));
    }

    /** The wallet opened by a credential link (the K_MAGIC_LINK_DATA hand-off) fetches it and opens Add with it. */
    @Test
    public void credentialLinkStartOpensAddCredentialWithIt() throws Exception {
        // K_MAGIC_LINK_DATA holds the server's download URL for badge-9.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), VerifiableCredentialsActivity.class)
                .putExtra("K_MAGIC_LINK_DATA", server.baseUrl() + "/vcs/vc/badge-9/download");
        VerifiableCredentialsActivity wallet = Robolectric.buildActivity(VerifiableCredentialsActivity.class, link).setup().get();
        // The wallet fetches the link while its progress bar shows; once the bar is hidden, the
        // fetch is over.
        GrantedSdk.await(() -> !wallet.progressBar.isShown());
        Intent add = shadowOf(wallet).getNextStartedActivity();
        assertNotNull("add credential opened", add);
        assertEquals(AddVCActivity.class.getName(), add.getComponent().getClassName());
        // The downloaded credential, not the link, is what AddVCActivity receives.
        assertTrue(add.getStringExtra("K_VC_DATA"), add.getStringExtra("K_VC_DATA").contains("urn:vc:badge-9"));
    }
}
