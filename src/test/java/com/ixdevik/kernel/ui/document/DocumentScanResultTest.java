/*
 * Runs DocumentScanActivity up to the point where the scanner has answered, then checks which
 * dialog it shows and whether it starts another screen. answer builds the screen with a document
 * type and takes the scanner launch it makes, stores the scan data, delivers the result and idles
 * the main looper so that posted work runs. dialogText reads every TextView in the latest dialog,
 * so an assertion can look for a label anywhere in it. The tests build scan data with dl or with
 * the enrolment test's scan helper, and alter one key or value to reach each branch.
 */
package com.ixdevik.kernel.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.documentScanner.BIDDocumentDataHolder;
import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerType;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.document.documentDetails.DocumentDetailsActivity;
import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The checks DocumentScanActivity runs on the scanner's result before a document reaches the details
 * screen: scan status, document expiry (missing / past refused, within 90 days
 * asks), the scanner's own error, the passport route without NFC, and the chip read's failures.
 */
@RunWith(AppTestRunner.class)
public class DocumentScanResultTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A secure keyguard is set for every test, ahead of the screens being built.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    /**
     * Returns today plus days as yyyyMMdd, so inDays(-1) is yesterday and inDays(30) is a month
     * ahead; Locale.US keeps the digits ASCII.
     */
    private static String inDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /** The screen after the scanner answered resultCode with data (null: no held data). */
    private static DocumentScanActivity answer(String docType, int resultCode, String data, Intent resultIntent) {
        DocumentScanActivity scan = Robolectric.buildActivity(DocumentScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocumentScanActivity.class).putExtra("K_DOC_TYPE", docType)).setup().get();
        // The scanner launch made during setup, which receiveResult needs later in order to answer
        // that exact request.
        ShadowActivity.IntentForResult scanner = shadowOf(scan).getNextStartedActivityForResult();
        // Takes one more intent off the started queue, so the tests' later getNextStartedActivity
        // checks only see screens started after the result.
        shadowOf(scan).getNextStartedActivity();
        // Clears any data left by an earlier run, so a null data argument really means that
        // nothing is held.
        BIDDocumentDataHolder.clearData();
        if (data != null) {
            BIDDocumentDataHolder.setData(data);
        }
        shadowOf(scan).receiveResult(scanner.intent, resultCode, resultIntent);
        // Dialogs and screen starts posted while the result is handled only appear after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Walks the view tree depth first and appends the text of each TextView, buttons included,
     * followed by '|', so that separate labels stay apart in the string.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * A driving-licence scan whose expiry is doe, built with the enrolment test's helper.
     */
    private static String dl(String doe) {
        return DocumentEnrolmentJobsTest.scan("dl_object", "dl", "D1", doe);
    }

    @Test
    public void failedScanStatusShowsTheTypeFailureAndGoesNoFurther() {
        // Turns the scan status from SUCCESS to FAILED and leaves the rest of the scan valid.
        DocumentScanActivity scan = answer(DocumentScannerType.DL.getValue(), Activity.RESULT_OK,
                dl(inDays(400)).replace("\"SUCCESS\"", "\"FAILED\""), null);
        assertTrue(dialogText(), dialogText().contains(scan.getString(R.string.label_dl_fail_to_scan)));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void documentWithoutProofIsRefused() {
        // Renaming the proof_jwt key leaves a scan that has no proof.
        DocumentScanActivity scan = answer(DocumentScannerType.DL.getValue(), Activity.RESULT_OK,
                dl(inDays(400)).replace("\"proof_jwt\"", "\"other\""), null);
        assertTrue(dialogText(), dialogText().contains(scan.getString(R.string.label_dl_fail_to_scan)));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void expiredDocumentIsRefused() {
        DocumentScanActivity scan = answer(DocumentScannerType.DL.getValue(), Activity.RESULT_OK, dl(inDays(-1)), null);
        assertTrue(dialogText(), dialogText().contains(scan.getString(R.string.label_doc_already_expired)));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void documentWithoutExpiryIsRefused() {
        // Renaming the doe key removes the expiry, which reaches the mandatory-expiry error
        // instead of a date check.
        DocumentScanActivity scan = answer(DocumentScannerType.DL.getValue(), Activity.RESULT_OK,
                dl(inDays(400)).replace("\"doe\"", "\"issued\""), null);
        assertTrue(dialogText(), dialogText().contains(ErrorManager.CustomErrors.K_DOE_IS_MANDATORY.getMessage()));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void documentExpiringWithin90DaysAsksFirst() {
        DocumentScanActivity scan = answer(DocumentScannerType.DL.getValue(), Activity.RESULT_OK, dl(inDays(30)), null);
        // Thirty days ahead falls inside the window, and the prompt is expected to name the 90-day
        // limit after its first label.
        assertTrue(dialogText(), dialogText().contains(scan.getString(R.string.label_doc_about_to_expire_1) + " 90 "));
        assertNull(shadowOf(scan).getNextStartedActivity());
        // a year away goes straight on
        DocumentScanActivity later = answer(DocumentScannerType.DL.getValue(), Activity.RESULT_OK, dl(inDays(91 + 365)), null);
        assertEquals(DocumentDetailsActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannerErrorIsShownWithItsCode() {
        // The scanner's error comes as JSON holding a code and a message; the dialog is expected
        // to show the message and then the code in brackets.
        Intent error = new Intent().putExtra("K_DOCUMENT_SCAN_ERROR", "{\"code\":42,\"message\":\"Bad image\"}");
        DocumentScanActivity scan = answer(DocumentScannerType.IDCARD.getValue(), Activity.RESULT_CANCELED, null, error);
        assertTrue(dialogText(), dialogText().contains("Bad image\n(" + scan.getString(R.string.label_error_code) + "42)"));

        // A cancel with no result intent carries no error, so the screen closes instead of showing
        // a dialog.
        DocumentScanActivity closed = answer(DocumentScannerType.IDCARD.getValue(), Activity.RESULT_CANCELED, null, null);
        assertTrue("a plain cancel closes the screen", closed.isFinishing());
    }

    @Test
    public void passportWithoutNfcGoesStraightToDetails() {
        // No NFC feature is set in this test, so the passport skips the chip read.
        DocumentScanActivity scan = answer(DocumentScannerType.PPT.getValue(), Activity.RESULT_OK,
                DocumentEnrolmentJobsTest.scan("ppt_object", "ppt", "P1", inDays(400)), null);
        assertEquals(DocumentDetailsActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        // The details screen gets the scan's proof through DocumentDataHolder's map, under the key
        // proof.
        assertEquals("proof.jwt.sig", DocumentDataHolder.getInstance().getDocumentMap().get("proof"));
    }

    @Test
    public void chipReadFailuresAreShownAndGoNoFurther() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // NFC is present and enabled, so the reader screen builds with an adapter to use.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        // The data the reader needs, held the way an earlier scan would leave it; it is copied
        // into a LinkedHashMap because Map.of gives an immutable map.
        DocumentDataHolder.getInstance().setDocumentMap(new java.util.LinkedHashMap<>(java.util.Map.of("documentId", "P1", "dob", "19900315", "doe", inDays(400))));
        EPassportScanningActivity reader = Robolectric.buildActivity(EPassportScanningActivity.class).setup().get();

        ErrorManager.CustomErrors expired = ErrorManager.CustomErrors.K_PP_ALREADY_EXPIRED;
        // The chip read's expiry error is shown as the already-expired label.
        reader.onRFIDResponse(null, new ErrorManager.ErrorResponse(expired.getCode(), expired.getMessage()));
        assertTrue(dialogText(), dialogText().contains(reader.getString(R.string.label_doc_already_expired)));

        ErrorManager.CustomErrors timeout = ErrorManager.CustomErrors.K_PP_RFID_TIMEOUT;
        // A timeout asks for the scan to be tried again.
        reader.onRFIDResponse(null, new ErrorManager.ErrorResponse(timeout.getCode(), timeout.getMessage()));
        assertTrue(dialogText(), dialogText().contains(reader.getString(R.string.label_scan_again)));

        // A response with neither data nor error falls back to the general passport failure.
        reader.onRFIDResponse(null, null);
        assertTrue(dialogText(), dialogText().contains(reader.getString(R.string.label_passport_fail_to_scan)));
        // None of the three failures starts another screen.
        assertNull(shadowOf(reader).getNextStartedActivity());
    }
}
