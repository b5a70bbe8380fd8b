/*
 * Runs the checks that gate enrolling a document and reports the outcome through an
 * IDocumentEnrollmentListener. enroll rejects expired data, then either asks the server to verify
 * the scanned OCR data or goes straight to face verification, and a matching scan leads to that
 * same face step. Before the face check, the new document's birth date must agree with the first
 * unexpired identity document already stored, if there is one. A FaceEnrollmentCallback carries
 * the listener and document into handleFaceComparison, which may add a server RFID check before
 * the final result is reported.
 */
package com.ixdevik.blockid.sdk.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.cameramodule.BitmapUtils;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class DocumentEnrollmentManager {

    private static DocumentEnrollmentManager instance;

    private DocumentEnrollmentManager() {
    }

    /**
     * Handles the server reply to the scan check: a failed call forwards its error, a non-matching
     * scan becomes K_DOCUMENT_VERIFICATION_FAILED, and only a match continues to the face step.
     */
    public void onVerifyScanResult(BIDDocumentProvider.IDocumentEnrollmentListener listener, Context applicationContext, APIKeyPair keyPair, BIDTenant tenant,
                                    LinkedHashMap<String, Object> documentData, String did, String userId, boolean isSuccess, String successResponse, ErrorManager.ErrorResponse error, UserAPI.VerifyScanResponse verifyDocumentResponse) {

        if (!isSuccess)
            listener.onEnrollment(false, error);
        else if (verifyDocumentResponse.match)
            verifyFaceAndEnroll(applicationContext, keyPair, tenant, documentData, did, userId, listener);
        else
            listener.onEnrollment(false, new ErrorManager.ErrorResponse(CustomErrors.K_DOCUMENT_VERIFICATION_FAILED.getCode(), CustomErrors.K_DOCUMENT_VERIFICATION_FAILED.getMessage()));
    }

    private void verifyFaceAndEnroll(Context applicationContext, APIKeyPair keyPair, BIDTenant tenant, LinkedHashMap<String, Object> documentData
            , String did, String userId, BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        try {

            JSONObject newDocument = new JSONObject(documentData);

            // Looks up stored identity documents through getUserDocument, which also logs a
            // documents-requested analytics event; the empty type string counts as no type filter.
            JSONObject savedDocument = firstDocument(BIDDocumentProvider.getInstance().getUserDocument(null, "", BIDDocumentProvider.RegisterDocCategory.identity_document.name()));
            // With no stored document, or none unexpired, there is nothing to compare against and
            // enrollment goes on; otherwise the birth dates must match.
            if (savedDocument != null && !isSameDocument(newDocument, savedDocument)) {
                listener.onEnrollment(false, new ErrorManager.ErrorResponse(CustomErrors.K_DOCUMENT_DATA_MIS_MATCH.getCode(), CustomErrors.K_DOCUMENT_DATA_MIS_MATCH.getMessage()));
                return;
            }

            // A missing "face" key throws JSONException, which the catch below turns into
            // K_SOMETHING_WENT_WRONG.
            Bitmap image = BitmapUtils.stringToBitmap(newDocument.getString("face"));
            BIDAuthProvider.getInstance().verifyFace(image, did, userId, new FaceEnrollmentCallback(listener, newDocument, applicationContext, tenant, keyPair));
        } catch (Exception exc) {
            listener.onEnrollment(false, new ErrorManager.ErrorResponse(CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()));
        }
    }

    /**
     * isExpired already swallows its errors and answers false, so a document with no "doe" or an
     * unreadable one counts as not expired here.
     */
    private boolean isNotExpired(JSONObject jsonObject) {
        try {
            return !isExpired(jsonObject);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses Date.after, so an expiry date equal to the current date is not expired; a missing or
     * unparsable "doe" also yields false.
     */
    private boolean isExpired(JSONObject jsonObject) {
        try {
            String doe = jsonObject.getString("doe");
            Date expireDate = BIDUtil.getFormattedDate(doe);
            Date currentDate = BIDUtil.getCurrentDate();
            return currentDate.after(expireDate);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the first document of the JSON array string which is not expired.
     */
    private JSONObject firstDocument(final String vaultDocData) {

        try {
            // A null or empty string gives no array, and the method returns null.
            JSONArray jsonArrayDocument = TextUtils.isEmpty(vaultDocData) ? null : new JSONArray(vaultDocData);

            if (null != jsonArrayDocument && jsonArrayDocument.length() > 0) {

                // Example: for an array of an expired document followed by one without "doe", the
                // second is returned, because a missing date counts as not expired.
                JSONObject doc = (JSONObject) BIDUtil.convertArrayToList(jsonArrayDocument).stream().filter(document -> isNotExpired((JSONObject) document)).findFirst().orElse(null);
                // When every entry is expired, the thrown exception is caught below, so the caller
                // gets null just as for an empty list.
                if (doc == null) {
                    throw new NoSuchElementException("No value present");
                }
                return doc;
            }

        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Both documents must be unexpired and their "dob" values must parse to equal dates; a missing
     * "dob" on either side gives false, which the caller reports as K_DOCUMENT_DATA_MIS_MATCH.
     */
    private boolean isSameDocument(JSONObject newDocument, JSONObject savedDocument) {
        try {
            return isNotExpired(newDocument) && isNotExpired(savedDocument) && (BIDUtil.getFormattedDate(newDocument.getString("dob")).compareTo(BIDUtil.getFormattedDate(savedDocument.getString("dob"))) == 0);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Public entry to the shared reporting logic; successResponse and the response object are not
     * used.
     */
    public static void notifyEnrollmentResult(BIDDocumentProvider.IDocumentEnrollmentListener listener, boolean isSuccess, String successResponse, ErrorManager.ErrorResponse error, BaseAPIResponse enrollDocumentResponse) {
        reportEnrollmentResult(listener, isSuccess, successResponse, error, enrollDocumentResponse);
    }

    /**
     * On failure the listener gets a new ErrorResponse built from the code and message of error,
     * so error must be non-null then; on success error is passed through unchanged.
     */
    private static void reportEnrollmentResult(BIDDocumentProvider.IDocumentEnrollmentListener listener, boolean isSuccess, String successResponse, ErrorManager.ErrorResponse error, BaseAPIResponse enrollDocumentResponse) {

        if (!isSuccess) {
            listener.onEnrollment(false, new ErrorManager.ErrorResponse(error.getCode(), error.getMessage()));
        } else
            listener.onEnrollment(isSuccess, error);
    }

    /**
     * A failed face match is forwarded as is. A passed match finishes at once unless the document
     * holds all three of "rfidFace", "dn" and "signature"; in that case the server checks dn and
     * signature, and that call's result becomes the enrollment result.
     */
    static void handleFaceComparison(BIDDocumentProvider.IDocumentEnrollmentListener listener, JSONObject document, Context applicationContext, BIDTenant tenant, APIKeyPair keyPair, boolean isFaceSuccess, ErrorManager.ErrorResponse error) {
        if (!isFaceSuccess)
            listener.onEnrollment(isFaceSuccess, error);
        else if (!(!document.has("rfidFace") || !document.has("dn") || !document.has("signature"))) {
            com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.initialize(applicationContext);
            try {
                com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.getInstance().verifyRfid(BlockIDSDK.getInstance().getDID(), (String) document.getString("dn"), (String) document.getString("signature"), tenant, keyPair, (isSuccess, message, rfidError, response) -> reportEnrollmentResult(listener, isSuccess, message, rfidError, (BaseAPIResponse) response));
            } catch (JSONException e) {
                listener.onEnrollment(false, new ErrorManager.ErrorResponse(CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()));
            }
        } else
            listener.onEnrollment(isFaceSuccess, error);
    }

    /**
     * Lazily creates the shared instance on the first call; the class keeps no other state.
     */
    public static DocumentEnrollmentManager getInstance() {
        if (instance == null) {
            instance = new DocumentEnrollmentManager();
        }
        return instance;
    }

    /**
     * Enrolls the document after its scan (if it has OCR data) and its face were verified.
     */
    public void enroll(Context applicationContext, APIKeyPair keyPair, BIDTenant tenant, LinkedHashMap<String, Object> documentData
            , String did, String userId, BIDDocumentProvider.IDocumentEnrollmentListener listener) {

        // Rejects expired data before any server call; a missing or unparsable "doe" is not
        // treated as expired.
        if (isExpired((new JSONObject(documentData)))) {
            listener.onEnrollment(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_DOCUMENT_ALREADY_EXPIRED.getCode(), ErrorManager.CustomErrors.K_DOCUMENT_ALREADY_EXPIRED.getMessage()));
            return;
        }

        // OCR that is absent, null or renders as an empty string skips the server scan check.
        if (!documentData.containsKey("ocr") || documentData.get("ocr") == null || TextUtils.isEmpty(documentData.get("ocr").toString())) {
            verifyFaceAndEnroll(applicationContext, keyPair, tenant, documentData, did, userId, listener);
        } else {

            com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.initialize(applicationContext);
            // The scan check is sent with the SDK's DID; the caller's did and userId are kept for
            // the later face step.
            com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.getInstance().verifyScan(BlockIDSDK.getInstance().getDID(), tenant, keyPair, documentData, (isSuccess, message, error, response) -> onVerifyScanResult(listener, applicationContext, keyPair, tenant, documentData, did, userId, isSuccess, message, error, (UserAPI.VerifyScanResponse) response));
        }

    }
}
