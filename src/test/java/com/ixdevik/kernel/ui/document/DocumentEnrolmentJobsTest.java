/*
 * Runs document enrolment flows end to end under Robolectric. An info screen or a scan intent
 * leads to DocumentScanActivity, which starts the SDK's DocumentScannerActivity for a result. The
 * test waits for the scanner's web page URL, posts scan JSON for that session, and feeds the
 * scanner's result back to the scan activity. The screen the scan activity starts next (details,
 * the passport chip screen or an expiry prompt) is then built and driven; save clicks Register and
 * waits until the saving flag clears. Outcomes are checked through the document JSON that
 * BIDDocumentProvider stores.
 */
package com.ixdevik.kernel.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerActivity;
import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerType;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.document.documentDetails.DocumentDetailsActivity;
import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.ui.enrolldl.DLInformationActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.nationalID.NationalIDInfoActivity;
import com.ixdevik.kernel.ui.passport.EPassportChipActivity;
import com.ixdevik.kernel.ui.passport.EPassportChipInfoActivity;
import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * Document jobs through the app's screens and the SDK's scanner, whose session and
 * polling run on the server stand-in: the camera step (the remote scanning page) is replaced by the
 * scan that page posts for its session. Registration goes to the stand-in with a granted licence's flags.
 */
@RunWith(AppTestRunner.class)
public class DocumentEnrolmentJobsTest {

    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown; the five module flag names are passed to the
        // registration.
        server = IdentityPlatformServer.start();
        GrantedSdk.register(server, "mod_dl", "mod_pp", "mod_nationalid", "mod_identity", "mod_face");
        // Camera permission is granted up front, so the scan path runs with camera access already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * An 8 by 8 ARGB bitmap, compressed to PNG at quality 100 and Base64-encoded without line
     * wrapping. Each call yields the same content, which serves as document face, document image,
     * liveID face and chip face.
     */
    static String face() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** What the scanner leaves for a document of this type (doe in yyyyMMdd). */
    static String scan(String objectKey, String type, String id, String doe) {
        // The document object sits under objectKey next to a liveid_object. id is written as both
        // id and documentId, which is how the tests later find it with getUserDocument(id, type,
        // category). The token is later stored as certificate_token and proof_jwt as proof, as the
        // driving licence test checks.
        return "{\"responseStatus\":\"SUCCESS\",\"token\":\"scan-token\",\"" + objectKey + "\":{\"id\":\"" + id + "\",\"type\":\"" + type
                + "\",\"category\":\"identity_document\",\"proofedBy\":\"blockid\",\"documentId\":\"" + id + "\",\"firstName\":\"Ann\","
                + "\"lastName\":\"Lee\",\"dob\":\"19900315\",\"doe\":\"" + doe + "\",\"state\":\"CA\",\"country\":\"USA\",\"face\":\""
                + face() + "\",\"image\":\"" + face() + "\",\"proof_jwt\":\"proof.jwt.sig\"},"
                + "\"liveid_object\":{\"face\":\"" + face() + "\",\"proofedBy\":\"blockid\"}}";
    }

    /**
     * DocumentScanActivity for the type: the SDK's scanner opens its session's page, the page posts
     * the scan, the scanner's polling ends it; its result is handed back.
     */
    static Intent scanAndReturn(Intent scanIntent, String scannerData) throws Exception {
        // setup() runs create through resume. By then the scan activity has started the scanner
        // for a result, which the next line picks up.
        DocumentScanActivity scan = Robolectric.buildActivity(DocumentScanActivity.class, scanIntent).setup().get();
        ShadowActivity.IntentForResult scanner = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(DocumentScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The type in K_DOC_TYPE must reach the scanner unchanged as K_DOCUMENT_SCAN_TYPE.
        assertEquals(scanIntent.getStringExtra("K_DOC_TYPE"), scanner.intent.getStringExtra("K_DOCUMENT_SCAN_TYPE"));
        DocumentScannerActivity scannerScreen = Robolectric.buildActivity(DocumentScannerActivity.class, scanner.intent).setup().get();
        ShadowWebView page = shadowOf((WebView) scannerScreen.findViewById(com.ixdevik.blockid.sdk.R.id.webview_document_scanner));
        // Waits until the scanner's web view has loaded a URL, the session page the scan is posted
        // for.
        GrantedSdk.await(() -> page.getLastLoadedUrl() != null);
        // pagePosts sends the scan data for that page's session and waits until the scanner is
        // finishing, that is, until its polling has picked the scan up and closed it.
        GrantedSdk.pagePosts(page.getLastLoadedUrl(), scannerData, scannerScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scannerScreen).getResultCode());
        // The scanner's result intent is handed to the scan activity as an OK result for the same
        // request. The looper is then idled so its handling and its next start have run; the
        // returned intent is that next start.
        shadowOf(scan).receiveResult(scanner.intent, Activity.RESULT_OK, shadowOf(scannerScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(scan).getNextStartedActivity();
    }

    @Test
    public void drivingLicenceIsScannedVerifiedAndRegistered() throws Exception {
        // Next on the licence info screen starts the scan activity, whose intent is passed to
        // scanAndReturn.
        DLInformationActivity info = Robolectric.buildActivity(DLInformationActivity.class).setup().get();
        info.findViewById(R.id.btn_next_dl_info).performClick();
        Intent scanIntent = shadowOf(info).getNextStartedActivity();

        Intent details = scanAndReturn(scanIntent, scan("dl_object", "dl", "D1234567", "20991231"));
        assertEquals(DocumentDetailsActivity.class.getName(), details.getComponent().getClassName());
        DocumentDetailsActivity screen = Robolectric.buildActivity(DocumentDetailsActivity.class, details).setup().get();
        // The name line is first and last name joined by a space; the place line is state, a comma
        // and a space, then country.
        assertEquals("Ann Lee", screen.nameText.getText().toString());
        assertEquals("CA, USA", screen.stateCityText.getText().toString());

        save(screen);
        // Saving also registers LiveID from the scan's face, besides storing the document.
        assertTrue("LiveID registered from the scan's face", BlockIDSDK.getInstance().isLiveIDRegistered());
        String stored = BIDDocumentProvider.getInstance().getUserDocument("D1234567", "dl", "identity_document");
        assertTrue(stored, stored.contains("\"proof\":\"proof.jwt.sig\"") && stored.contains("\"certificate_token\":\"scan-token\""));
    }

    /** "Register" on the details screen, then the server's answers. */
    static void save(DocumentDetailsActivity screen) throws InterruptedException {
        // The click starts the save. saving stays true until the server's answers are handled, so
        // waiting on it completes the save before a test reads stored data.
        screen.findViewById(R.id.btn_save_doc_data).performClick();
        GrantedSdk.await(() -> !screen.saving);
    }

    @Test
    public void passportChipReadLeadsToRegistration() throws Exception {
        // The scan with NFC on leads to the chip screens; the chip read answers with the scan map
        // plus the chip's face, DN and signature (the NFC tag step itself cannot run here).
        Intent scanIntent = new Intent(RuntimeEnvironment.getApplication(), DocumentScanActivity.class)
                .putExtra("K_DOC_TYPE", DocumentScannerType.PPT.getValue()).putExtra("K_DEVICE_HAS_NFC", true);
        // With K_DEVICE_HAS_NFC set, a passport scan leads to the chip screen instead of the
        // details screen.
        Intent chip = scanAndReturn(scanIntent, scan("ppt_object", "ppt", "P7654321", "20991231"));
        assertEquals(EPassportChipActivity.class.getName(), chip.getComponent().getClassName());

        // NFC present but disabled: the chip screen must show the action notice and hide Scan, and
        // its settings button opens the NFC settings.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        ActivityController<EPassportChipActivity> chipController = Robolectric.buildActivity(EPassportChipActivity.class, chip).setup();
        EPassportChipActivity chipScreen = chipController.get();
        assertTrue("NFC off: the notice, no Scan", chipScreen.actionRequiredText.isShown() && !chipScreen.scanButton.isShown());
        chipScreen.settingsButton.performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(chipScreen).getNextStartedActivity().getAction());
        // back from the settings with NFC on
        chipController.pause();
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        chipController.resume();
        assertTrue("NFC on: Scan, no notice", chipScreen.scanButton.isShown() && !chipScreen.actionRequiredText.isShown());
        // "learn more": the chip's pages, which a turn of the phone makes again
        chipScreen.findViewById(R.id.txt_learn_more).performClick();
        // recreate rebuilds the info activity as a rotation would. After the looper idles, the
        // first page's title from its onboarding model must be shown again.
        ActivityController<EPassportChipInfoActivity> learnMore = Robolectric.buildActivity(EPassportChipInfoActivity.class,
                shadowOf(chipScreen).getNextStartedActivity()).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TextView pageTitle = learnMore.get().findViewById(R.id.txt_title);
        assertEquals(learnMore.get().onboardingModel.details.get(0).title, pageTitle.getText().toString());
        // Back finishes the chip screen; the reader is then started directly, since the NFC tag
        // read cannot run here.
        chipScreen.onBackPressed();
        assertTrue("back leaves the chip screen", chipScreen.isFinishing());
        EPassportScanningActivity reader = Robolectric.buildActivity(EPassportScanningActivity.class).setup().get();
        // The reader's answer is built from the document map the scan left in DocumentDataHolder,
        // plus a chip face, a signer DN and a signature string. onRFIDResponse with a null error
        // then starts details flagged as a passport with chip data.
        LinkedHashMap<String, Object> read = new LinkedHashMap<>(DocumentDataHolder.getInstance().getDocumentMap());
        read.put("rfidFace", face());
        read.put("dn", "CN=Document Signer");
        read.put("signature", "c2lnbmF0dXJl");
        reader.onRFIDResponse(read, null);
        Intent details = shadowOf(reader).getNextStartedActivity();
        assertTrue(details.getBooleanExtra("K_IS_FROM_PPT_WITH_RFID", false));

        save(Robolectric.buildActivity(DocumentDetailsActivity.class, details).setup().get());
        String stored = BIDDocumentProvider.getInstance().getUserDocument("P7654321", "ppt", "identity_document");
        // The stored passport must carry the DN from the chip read.
        assertTrue(stored, stored.contains("CN=Document Signer"));
    }

    @Test
    public void nationalIdIsScannedAndRegisteredAsNationalId() throws Exception {
        NationalIDInfoActivity info = Robolectric.buildActivity(NationalIDInfoActivity.class).setup().get();
        info.findViewById(R.id.btn_next_nid_info).performClick();
        // A national ID is scanned under idcard_object with type idcard but stored with type
        // nationalid, and the details header shows the national ID label.
        Intent details = scanAndReturn(shadowOf(info).getNextStartedActivity(), scan("idcard_object", "idcard", "N1111111", "20991231"));
        DocumentDetailsActivity screen = Robolectric.buildActivity(DocumentDetailsActivity.class, details).setup().get();
        assertEquals(screen.getString(R.string.label_national_id), screen.headerText.getText().toString());
        save(screen);
        String stored = BIDDocumentProvider.getInstance().getUserDocument("N1111111", "nationalid", "identity_document");
        assertTrue(stored, stored.contains("\"type\":\"nationalid\""));
    }

    @Test
    public void registeredDocumentIsRemovedFromMyIdentity() throws Exception {
        Intent details = scanAndReturn(new Intent(RuntimeEnvironment.getApplication(), DocumentScanActivity.class)
                .putExtra("K_DOC_TYPE", DocumentScannerType.DL.getValue()), scan("dl_object", "dl", "R2222222", "20991231"));
        save(Robolectric.buildActivity(DocumentDetailsActivity.class, details).setup().get());
        // Baseline count after the save: with a null id, the stored result is parsed as a JSON
        // array of every licence.
        int before = new JSONArray(BIDDocumentProvider.getInstance().getUserDocument(null, "dl", "identity_document")).length();

        MyIdentityActivity identity = Robolectric.buildActivity(MyIdentityActivity.class).setup().get();
        // The confirmation dialog's yes button starts the removal, which completes only after the
        // server answers, so the count is polled until it drops by one.
        identity.confirmRemoveDocument("Remove", "Remove licence", "dl", "identity_document");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_error_yes).performClick();
        GrantedSdk.await(() -> dlCount() == before - 1);
    }

    /** A licence that expires within 90 days is asked about first; "yes" registers it with the scan's proof. */
    @Test
    public void licenceAboutToExpireIsRegisteredOnceConfirmed() throws Exception {
        // Expiry 60 days from now, inside the 90-day window. 60 × 24 × 60 × 60 × 1000 =
        // 5,184,000,000 ms exceeds the int maximum 2,147,483,647, which is why the 60L literal
        // makes the product long.
        String soon = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000));
        Intent scanIntent = new Intent(RuntimeEnvironment.getApplication(), DocumentScanActivity.class).putExtra("K_DOC_TYPE", DocumentScannerType.DL.getValue());
        scanAndReturn(scanIntent, scan("dl_object", "dl", "S3333333", soon));
        // Instead of starting details, the scan activity shows an ErrorDialog whose first button
        // reads yes. Clicking it starts details through the application, so the next intent is
        // read from the application's shadow.
        ErrorDialog prompt = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.label_yes), prompt.btn1.getText().toString());
        prompt.btn1.performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        save(Robolectric.buildActivity(DocumentDetailsActivity.class, details).setup().get());
        String stored = BIDDocumentProvider.getInstance().getUserDocument("S3333333", "dl", "identity_document");
        assertTrue(stored, stored.contains("\"proof\":\"proof.jwt.sig\""));
    }

    /** The scanner's error paths: a failed part of its page ends no scan; a session answering after cancel opens nothing. */
    @Test
    public void scannerOutlivesAFailedPagePartAndOpensNothingAfterCancel() throws Exception {
        DLInformationActivity info = Robolectric.buildActivity(DLInformationActivity.class).setup().get();
        info.findViewById(R.id.btn_next_dl_info).performClick();
        DocumentScanActivity scan = Robolectric.buildActivity(DocumentScanActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // Only the scanner's intent is taken; the scan activity itself is not driven any further.
        Intent scannerIntent = shadowOf(scan).getNextStartedActivityForResult().intent;

        DocumentScannerActivity screen = Robolectric.buildActivity(DocumentScannerActivity.class, scannerIntent).setup().get();
        WebView page = screen.findViewById(com.ixdevik.blockid.sdk.R.id.webview_document_scanner);
        GrantedSdk.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        // A sub-resource request (isForMainFrame false) for the page URL plus /favicon.ico,
        // reported to the web view client with a file-not-found error. The scanner must keep
        // running after it.
        WebResourceRequest icon = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(shadowOf(page).getLastLoadedUrl() + "/favicon.ico"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        shadowOf(page).getWebViewClient().onReceivedError(page, icon, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        assertFalse(screen.isFinishing());
        // Cancel on the first scanner, after its page has loaded.
        screen.findViewById(com.ixdevik.blockid.sdk.R.id.txt_document_scanner_cancel).performClick();

        // cancelled at once, before its session answers
        DocumentScannerActivity cancelled = Robolectric.buildActivity(DocumentScannerActivity.class, scannerIntent).create().get();
        // A second scanner from the same intent is only created, then cancelled at once.
        cancelled.findViewById(com.ixdevik.blockid.sdk.R.id.txt_document_scanner_cancel).performClick();
        // Real time runs for 3 seconds, with the main looper drained about every 20 ms so late
        // session answers posted to it get handled. Afterwards this scanner must have loaded no
        // URL, and UserAPI polling must be off.
        for (long end = System.currentTimeMillis() + 3_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf((WebView) cancelled.findViewById(com.ixdevik.blockid.sdk.R.id.webview_document_scanner)).getLastLoadedUrl());
        assertFalse("no polling", UserAPI.isEnabled(UserAPI.getInstance()));
    }

    /**
     * Counts stored licences: a null list counts as 0, and unparsable JSON gives -1 instead of
     * throwing, so the await's condition itself never throws.
     */
    private static int dlCount() {
        String list = BIDDocumentProvider.getInstance().getUserDocument(null, "dl", "identity_document");
        try {
            return list == null ? 0 : new JSONArray(list).length();
        } catch (org.json.JSONException e) {
            return -1;
        }
    }
}

