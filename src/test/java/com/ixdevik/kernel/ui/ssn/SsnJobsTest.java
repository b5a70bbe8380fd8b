/*
 * Tests the SSN enrolment screens against a locally started IdentityPlatformServer. Before each
 * test a wallet is registered with the SSN, licence, face and identity modules and given a LiveID
 * with a small PNG face and a driving licence with a date of birth. enter types an SSN one digit
 * at a time, ticks consent and presses continue. The checks read the static verifyRequestParams,
 * the started SSNDetailActivity and the stored SSN document. Further tests cover a verification
 * answer naming no one, the cursor after a mid-field deletion, and an SSN whose area number is
 * rejected before sending.
 */
package com.ixdevik.kernel.ui.ssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.callbacks.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * SSN enrolment: a wallet with a driving licence and a LiveID on the server stand-in,
 * with the licence flags a granted licence leaves.
 */
@RunWith(AppTestRunner.class)
public class SsnJobsTest {

    /** Started once and left running: answers to requests still in flight reach no closed port. */
    private static IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // The server is static, so it is started by the first test and reused by later ones.
        if (server == null) {
            server = IdentityPlatformServer.start();
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // A new wallet: the app's own reset first (earlier tests leave their vault).
        BlockIDSDK.getInstance().resetRestorationData();
        MainApplication.resetSdk("test start");
        // The wallet is registered with the modules SSN enrolment and its licence and LiveID
        // documents use.
        GrantedSdk.register(server, "mod_ssn", "mod_dl", "mod_face", "mod_identity");
        Bitmap face = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the 4 by 4 image only gives the
        // LiveID a face that decodes as a picture.
        face.compress(Bitmap.CompressFormat.PNG, 100, png);
        LinkedHashMap<String, Object> liveId = document(BIDAuthProvider.K_LIVEID_DOCUMENT_ID, RegisterDocType.LIVE_ID.getValue());
        liveId.put("face", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        BIDAuthProvider.getInstance().setLiveID(liveId);
        LinkedHashMap<String, Object> dl = document("D1234567", RegisterDocType.DL.getValue());
        // The licence's date of birth, which the SSN screen sends as dob and which reaches the
        // detail screen.
        dl.put("dob", "19900315");
        BIDDocumentProvider.getInstance().setDocument(dl);
    }

    /**
     * Builds the fields the two documents share; each caller adds its own fields after this.
     */
    private static LinkedHashMap<String, Object> document(String id, String type) {
        LinkedHashMap<String, Object> document = new LinkedHashMap<>();
        document.put("id", id);
        document.put("type", type);
        document.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());
        document.put("proofedBy", "blockid");
        return document;
    }

    private static SSNEnrollmentActivity enter(String digits) {
        SSNEnrollmentActivity screen = Robolectric.buildActivity(SSNEnrollmentActivity.class).setup().get();
        // Digits go in one at a time so the field's formatting runs per keystroke, as it would
        // while typing; 123456789 ends as 123-45-6789.
        for (char digit : digits.toCharArray()) {
            screen.ssnEditText.append(String.valueOf(digit));
        }
        // Consent is ticked before continue is pressed.
        screen.consentCheckBox.setChecked(true);
        screen.continueButton.performClick();
        return screen;
    }

    @Test
    public void verifiedSsnIsRegisteredAndItsPersonShown() throws Exception {
        SSNEnrollmentActivity screen = enter("123456789");
        assertEquals("123-45-6789", screen.ssnEditText.getText().toString());
        // verifyRequestParams is static and keeps the last request: dob comes from the licence,
        // and id is the SHA-256 of the digits without dashes.
        assertEquals("19900315", SSNEnrollmentActivity.verifyRequestParams.get("dob"));
        assertEquals(BIDUtil.getSha256Hash("123456789"), SSNEnrollmentActivity.verifyRequestParams.get("id"));
        // Continue is hidden while the request is in flight.
        assertEquals(View.GONE, screen.continueButton.getVisibility());
        // The verification service names the person born on the licence's date of birth.
        GrantedSdk.await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // The SSN document is stored in the wallet before the detail screen is started.
        assertNotNull(BIDDocumentProvider.getInstance().getUserDocument(null, RegisterDocType.SSN.getValue(),
                BIDDocumentProvider.RegisterDocCategory.identity_document.name()));
        // peek leaves the intent in place, unlike getNextStartedActivity, which removes it.
        Intent detail = shadowOf(screen).peekNextStartedActivity();
        assertEquals(SSNDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("19900315", detail.getStringExtra("dob"));
        SSNDetailActivity shown = Robolectric.buildActivity(SSNDetailActivity.class, detail).setup().get();
        assertEquals(shown.getString(R.string.label_ssn_verified), shown.verifySuccessView.getText().toString());
        assertEquals(List.of(shown.getString(R.string.label_first_name), shown.getString(R.string.label_middle_name),
                        shown.getString(R.string.label_last_name), shown.getString(R.string.label_dob)),
                List.of(shown.firstNameLabel.getText().toString(), shown.middleNameLabel.getText().toString(),
                        shown.lastNameLabel.getText().toString(), shown.dobLabel.getText().toString()));
        // The date-of-birth value shown must be non-empty.
        assertFalse(shown.dobValue.getText().toString().isEmpty());
    }

    @Test
    public void ssnWithoutAVerifiedPersonIsNotRegistered() {
        // The verification service's answer when it finds no one for the SSN.
        SSNEnrollmentActivity screen = Robolectric.buildActivity(SSNEnrollmentActivity.class).setup().get();
        // A verified flag of false with an empty verifiedPeople list; the result is a JSON string
        // quoted inside an outer object, the shape the callback reads.
        String result = "{\"certifications\":[{\"type\":\"ssn_verify\",\"verified\":false,\"metadata\":{\"verifiedPeople\":[]}}]}";
        new ResultCallback(screen, "123456789", 4).onDocumentVerify(true, "{\"result\":" + org.json.JSONObject.quote(result) + "}", null);
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        // The callback shows the incorrect-SSN message and stores no SSN document.
        assertEquals(screen.getString(R.string.label_incorrect_ssn_message), dialog.messageView.getText().toString());
        assertNull(BIDDocumentProvider.getInstance().getUserDocument(null, RegisterDocType.SSN.getValue(),
                BIDDocumentProvider.RegisterDocCategory.identity_document.name()));
    }

    /** A digit taken out mid-field leaves the cursor where the user is editing. */
    @Test
    public void midFieldCorrectionKeepsTheCursor() {
        SSNEnrollmentActivity screen = Robolectric.buildActivity(SSNEnrollmentActivity.class).setup().get();
        // The caret sits at 2, just after "12"; deleting index 1 removes the "2", giving
        // "13-45-6789", and the caret must move to 1, not to the end.
        screen.ssnEditText.setText("123-45-6789");
        screen.ssnEditText.setSelection(2);
        screen.ssnEditText.getText().delete(1, 2);
        assertEquals("13-45-6789", screen.ssnEditText.getText().toString());
        assertEquals(1, screen.ssnEditText.getSelectionStart());
    }

    @Test
    public void ssnWithAnInvalidAreaIsNotSent() {
        SSNEnrollmentActivity screen = enter("900123456");
        shadowOf(Looper.getMainLooper()).idle();
        // Continue stays visible because nothing was sent.
        assertEquals(View.VISIBLE, screen.continueButton.getVisibility());
        // The toast uses a custom view, so its text is read from tv_message; toasts with no view
        // are skipped.
        assertTrue("the toast asks for a valid SSN", shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(toast -> toast.getView() != null && screen.getString(R.string.label_valid_ssn)
                        .equals(((TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString())));
        // The static params may still hold an earlier test's request, so the test checks that this
        // SSN's hash is absent instead of checking that the map is empty.
        assertFalse(SSNEnrollmentActivity.verifyRequestParams.containsValue(BIDUtil.getSha256Hash("900123456")));
    }
}
