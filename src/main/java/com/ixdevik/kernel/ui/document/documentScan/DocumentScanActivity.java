/*
 * Runs one document enrolment scan. onCreate reads the document type (and, for passports, whether
 * the device has NFC), styles the header, and launches the scanner once camera permission is
 * present, either at once or from the permission callback. The scanner's result returns to
 * onScanResult, which validates its JSON step by step, adds the token and proof to the parsed
 * document map, checks the expiry date, and hands the map through DocumentDataHolder to the
 * details or passport chip screen. Every failure is logged through reportError and ends in a
 * dialog, toast or finish chosen by handleError or one of the dismiss listeners. scannerLaunched
 * and isSuspended are set while the scanner is in front and cleared when its result arrives.
 */
package com.ixdevik.kernel.ui.document.documentScan;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.ErrorResponse;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.documentScanner.BIDDocumentDataHolder;
import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerActivity;
import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerType;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionDismissListener;
import com.ixdevik.kernel.ui.applicationhome.subviews.DismissActionListener2;
import com.ixdevik.kernel.ui.document.DocumentDataHolder;
import com.ixdevik.kernel.ui.document.documentDetails.DocumentDetailsActivity;
import com.ixdevik.kernel.ui.passport.EPassportChipActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.ToastManager;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONObject;

import app.push.BaseActivity;
import branding.BrandingConfig;
import androidx.activity.result.contract.ActivityResultContracts;
import dialogs.CancelDialogListener;
import eventlog.EventLogger;
import app.dialogs.ActivityDismissListener;
import app.dialogs.ClickActionListener;
import resources.ResourceHelper;

public class DocumentScanActivity extends BaseActivity {

    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    public AppCompatTextView headerText;

    /**
     * The launcher is registered as a field initializer so it exists before the activity starts,
     * as AndroidX requires; results are delivered to onScanResult.
     */
    public final androidx.activity.result.ActivityResultLauncher<Intent> scannerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onScanResult);

    /**
     * True from startScanner until onScanResult runs; while it is true, onBackPressed ignores the
     * back key.
     */
    public boolean scannerLaunched;
    /**
     * Holds the document fields parsed from the scanner result; openDocumentDetails and the
     * passport chip path pass it on through DocumentDataHolder.
     */
    public LinkedHashMap<String, Object> documentMap;
    /**
     * The document type from the launching intent. It is compared case-insensitively against
     * DocumentScannerType values throughout and sent unchanged to the scanner.
     */
    public String docType;
    public boolean hasNfc;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_scan);

        Intent intent = getIntent();
        docType = intent.getStringExtra("K_DOC_TYPE");
        // For any other type, or when the extra is missing, hasNfc keeps its default false, so
        // only passports can take the NFC chip path.
        if (!TextUtils.isEmpty(docType) && docType.equalsIgnoreCase(DocumentScannerType.PPT.getValue())) {
            if (intent.hasExtra("K_DEVICE_HAS_NFC")) {
                hasNfc = intent.getBooleanExtra("K_DEVICE_HAS_NFC", false);
            }
        }
        ((AppCompatImageView) findViewById(R.id.img_back)).setOnClickListener(new ClickActionListener(this, 2));
        headerText = findViewById(R.id.txt_header);
        // Any type other than driver's licence or passport gets the national ID header, including
        // unknown values.
        if (docType.equalsIgnoreCase(DocumentScannerType.DL.getValue())) {
            headerText.setText(getString(R.string.label_drivers_license));
        } else if (docType.equalsIgnoreCase(DocumentScannerType.PPT.getValue())) {
            headerText.setText(getString(R.string.label_passport));
        } else {
            headerText.setText(getString(R.string.label_national_id));
        }
        s0_2.g(BrandingConfig.config.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.config.colors.getPrimary3()));
        ((androidx.constraintlayout.widget.ConstraintLayout) findViewById(R.id.layout_document_scan)).setBackgroundColor(Color.parseColor(BrandingConfig.config.colors.getSecondary4()));

        // Without camera permission the scan starts from onRequestPermissionsResult once the user
        // answers.
        if (!PermissionUtils.hasPermissions(CAMERA_PERMISSIONS, this)) {
            requestPermissions(CAMERA_PERMISSIONS, 1011);
        } else {
            startScanner(docType);
        }
    }

    /**
     * scannerLaunched is set before launching so the back key is ignored until the result returns;
     * the type reaches the scanner as its scan-type extra.
     */
    public final void startScanner(String type) {
        scannerLaunched = true;
        Intent scanIntent = new Intent(this, DocumentScannerActivity.class);
        scanIntent.putExtra("K_DOCUMENT_SCAN_TYPE", type);
        isSuspended = true;
        scannerLauncher.launch(scanIntent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // startScanner is only called from onCreate and here, so after a denial no scan starts
        // from this screen; the alert is shown instead.
        if (PermissionUtils.allGranted(grantResults)) {
            startScanner(docType);
        } else {
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.showError(null, null, getString(R.string.label_document_camera_permission_alert), new ActivityDismissListener(this, errorDialog, 3));
        }
    }


    @Override
    public final void onBackPressed() {
        // Back does nothing while the scanner is out, and super is never called, so the system's
        // own back handling does not run here. Otherwise the screen closes and a cancel event is
        // logged under the document type.
        if (!scannerLaunched) {
            finish();
            animateBack();
            EventLogger.getInstance(this).logEvent(getRegisterDocType(docType) + " Enrolment ", "Cancel Request");
        }
    }

    /**
     * Handles the scanner's return. It clears both in-progress flags first so that back works
     * again on whatever path follows, then either validates a finished scan or routes the
     * scanner's error.
     */
    private void onScanResult(androidx.activity.result.ActivityResult result) {
        isSuspended = false;
        scannerLaunched = false;
        ErrorManager.ErrorResponse errorResponse;

        // A cancelled result carries the scanner's error in its data; any other result means the scan finished
        if (result.getResultCode() != RESULT_CANCELED) {
            String responseStatus;
            String token;
            String docObject;

            // A finished scan passes its payload through BIDDocumentDataHolder rather than the
            // result intent; a missing payload is treated as a generic failure.
            if (BIDDocumentDataHolder.hasData()) {
                String rawData = BIDDocumentDataHolder.getData();
                try {
                    JSONObject jsonObject = new JSONObject(rawData);
                    // Validation runs in a fixed order: status, token, document object, map, then
                    // proof. The first failure logs its reason, shows the per-type scan-failure
                    // dialog and returns.
                    responseStatus = jsonObject.has("responseStatus") ? jsonObject.getString("responseStatus") : null;
                    if (TextUtils.isEmpty(responseStatus) || !responseStatus.equalsIgnoreCase("SUCCESS")) {
                        reportError(null, "Response Status is empty or not success");
                        showScanFailureDialog();
                        return;
                    }

                    token = jsonObject.has("token") ? jsonObject.getString("token") : null;
                    if (TextUtils.isEmpty(token)) {
                        reportError(null, "Token is empty");
                        showScanFailureDialog();
                        return;
                    }

                    // The document JSON sits under a key chosen by type; for example, a passport
                    // reads ppt_object, and any type other than licence or passport reads
                    // idcard_object. The value is read as a string and parsed below as JSON.
                    if (docType.equalsIgnoreCase(DocumentScannerType.DL.getValue())) {
                        docObject = jsonObject.has("dl_object") ? jsonObject.getString("dl_object") : null;
                    } else if (docType.equalsIgnoreCase(DocumentScannerType.PPT.getValue())) {
                        docObject = jsonObject.has("ppt_object") ? jsonObject.getString("ppt_object") : null;
                    } else {
                        docObject = jsonObject.has("idcard_object") ? jsonObject.getString("idcard_object") : null;
                    }
                    if (TextUtils.isEmpty(docObject)) {
                        reportError(null, "Document object is empty");
                        showScanFailureDialog();
                        return;
                    }

                    // Values are typed Object, so Gson gives JSON numbers as Double and nested
                    // objects as maps; the LinkedHashMap keeps the fields in document order.
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    documentMap = gson.fromJson(docObject, new TypeToken<LinkedHashMap<String, Object>>() {
                    }.getType());

                    // fromJson returns null when docObject is the JSON literal null, which the
                    // emptiness check above lets through.
                    if (documentMap == null) {
                        reportError(null, "Document map is null");
                        showScanFailureDialog();
                        return;
                    }

                    // A proof_jwt value that is not a string is accepted in its toString form.
                    String proofJwt = (documentMap.containsKey("proof_jwt") && documentMap.get("proof_jwt") != null) ? Objects.requireNonNull(documentMap.get("proof_jwt")).toString() : null;
                    if (TextUtils.isEmpty(proofJwt)) {
                        reportError(null, "ProofJWT is empty");
                        showScanFailureDialog();
                        return;
                    }

                    // Liveness data is optional. If liveid_object is present but is not an object,
                    // getJSONObject throws and the catch below shows the generic error.
                    JSONObject livenessObject = jsonObject.has("liveid_object") ? jsonObject.getJSONObject("liveid_object") : null;
                    if (livenessObject != null) {
                        if (livenessObject.has("face"))
                            DocumentDataHolder.getInstance().setLiveIDImageBase64(livenessObject.getString("face"));
                        if (livenessObject.has("proofedBy"))
                            DocumentDataHolder.getInstance().setLiveIDProofedBy(livenessObject.getString("proofedBy"));
                    }

                    // Token and proof are added before the expiry check, so a document confirmed
                    // from its about-to-expire prompt carries them too.
                    documentMap.put("certificate_token", token);
                    documentMap.put("proof", proofJwt);

                    // A true result means a dialog now owns the flow, so nothing more happens
                    // here.
                    if (isExpiryInvalid(documentMap)) {
                        return;
                    }

                    // Licences go straight to details. Passports go to the chip screen when the
                    // device has NFC, otherwise to details. ID cards first have their type field
                    // set to the national ID value.
                    if (docType.equalsIgnoreCase(DocumentScannerType.DL.getValue())) {
                        openDocumentDetails();
                    } else if (docType.equalsIgnoreCase(DocumentScannerType.PPT.getValue())) {
                        if (hasNfc) {
                            // The map and type are stored the same way openDocumentDetails stores
                            // them, before the chip screen starts.
                            DocumentDataHolder.getInstance().setDocumentMap(documentMap);
                            DocumentDataHolder.getInstance().setDocumentType(docType);
                            Intent intent = new Intent(this, EPassportChipActivity.class);
                            startActivity(intent);
                            finish();
                            animateForward();
                        } else {
                            openDocumentDetails();
                        }
                    } else if (docType.equalsIgnoreCase(DocumentScannerType.IDCARD.getValue())) {
                        documentMap.put("type", RegisterDocType.NATIONAL_ID.getValue());
                        openDocumentDetails();
                    }
                } catch (Exception e) {
                    errorResponse = new ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
                    handleError(errorResponse);
                }
            } else {
                errorResponse = new ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
                handleError(errorResponse);
            }
        } else {
            // A cancel with no data just closes the screen. With data, the scanner's error JSON in
            // K_DOCUMENT_SCAN_ERROR is converted to an ErrorResponse and routed by handleError,
            // which substitutes the generic error if that conversion yields null.
            Intent data = result.getData();
            if (data != null) {
                String error = data.getStringExtra("K_DOCUMENT_SCAN_ERROR");
                errorResponse = BIDUtil.JSONStringToObject(error, ErrorResponse.class);
            } else {
                errorResponse = null;
                finish();
                animateBack();
            }
            if (data != null) {
                handleError(errorResponse);
            }
        }
    }

    /**
     * Routes an error by its code. Unauthorized shows a toast and returns to login, a scanner
     * cancel closes the screen, and connection error and timeout get their own dialogs; any other
     * code gets a generic dialog. A null error becomes the generic error and is logged, then goes
     * through the same checks.
     */
    public final void handleError(ErrorResponse errorResponse) {

        if (errorResponse == null) {
            errorResponse = new ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
            reportError(errorResponse, null);
        }
        if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
            reportError(errorResponse, null);
            ToastManager.getInstance().show(this, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            BaseActivity.redirectToLogin(this);
        } else if (errorResponse.getCode() == ErrorManager.DocumentScanner.CANCELED.getCode()) {
            reportError(errorResponse, null);
            finish();
            animateBack();
        } else {
            ErrorDialog errorDialog = new ErrorDialog(this);
            // One dismiss listener serves all three dialogs below.
            ActionDismissListener actionDismissListener = new ActionDismissListener(this, errorDialog, 3);

            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                reportError(errorResponse, null);
                errorDialog.showError(ResourceHelper.getDrawable(this, R.drawable.ic_asset_offline), getString(R.string.label_your_are_offline), getString(R.string.label_please_check_your_internet_connection), actionDismissListener);
                return;
            }

            if (errorResponse.getCode() == ErrorManager.DocumentScanner.TIMEOUT.getCode()) {
                reportError(errorResponse, null);
                errorDialog.showErrorWithButton(null,
                        getString(R.string.label_scan_timeout_title),
                        getString(R.string.label_scan_timeout_message),
                        getString(R.string.label_ok),
                        actionDismissListener);
                return;
            }
            // Example: message "Scan failed" with code 42 gives "Scan failed", a new line, then
            // "(" followed by the error-code label and "42)".
            String errorMessage = errorResponse.getMessage() + "\n" + "(" + getString(R.string.label_error_code) + errorResponse.getCode() + ")";
            reportError(errorResponse, null);
            errorDialog.showError(null, getString(R.string.label_error), errorMessage, actionDismissListener);
        }
    }

    /**
     * Returns true whenever it has shown a dialog that takes over the flow. It returns false only
     * when the date of expiry parses and lies more than 90 whole days ahead.
     */
    public final boolean isExpiryInvalid(LinkedHashMap<String, Object> documentMap) {

        // A doe value that is not a string is used in its toString form; a missing or empty one
        // shows the mandatory-field error below.
        String doe = documentMap.containsKey("doe") && documentMap.get("doe") != null ? Objects.requireNonNull(documentMap.get("doe")).toString() : null;

        ErrorDialog errorDialog = new ErrorDialog(this);
        if (TextUtils.isEmpty(doe)) {
            reportError(null, "DOE is empty");
            errorDialog.showError(null, getString(R.string.label_error), ErrorManager.CustomErrors.K_DOE_IS_MANDATORY.getMessage(),
                    new CancelDialogListener(this, errorDialog, 4));
            return true;
        }

        Date currentDate = BIDUtil.getCurrentDate();
        Date expiryDate = BIDUtil.getFormattedDate(doe);

        // An unparsable date is treated the same as an expired document.
        if (expiryDate == null) {
            reportError(null, "ExpiryDate is null");
            showExpiredDialog();
            return true;
        } else if (currentDate.after(expiryDate)) {
            reportError(null, "Document is Expired");
            showExpiredDialog();
            return true;
        } else {
            // Days are counted in whole days by integer division. An expiry 30 days and 5 hours
            // ahead gives diffDays 30 and the prompt. Exactly 90 days, or 90 days and 23 hours,
            // still prompts, while 91 days returns false and the scan continues.
            long diff = expiryDate.getTime() - currentDate.getTime();
            long diffDays = diff / (24 * 60 * 60 * 1000);
            // Documents expiring within 90 days need the user's confirmation
            if (diffDays <= 90) {
                // The message states the fixed 90-day window, not the days actually left.
                String message = getString(R.string.label_doc_about_to_expire_1) + " " + 90 + " " + getString(R.string.label_doc_about_to_expire_2);

                ErrorDialog errorDialog1 = new ErrorDialog(this);
                errorDialog1.showFullError(null, null, message, getString(R.string.label_yes),
                        getString(R.string.label_no), new ScanExitClickListener(this, errorDialog1),
                        new DismissActionListener2(this, 1));
                // The flow stops here: "no" (ScanExitClickListener) closes the screen, "yes" (the
                // dismiss listener) opens the document's details.
                return true;
            }
        }
        return false;
    }


    /**
     * Logs under the event name "<type> Enrolment ". A message and an error are logged as separate
     * events, and passing both as null logs nothing. If getRegisterDocType returns null, the name
     * starts with "null" by string concatenation.
     */
    public final void reportError(ErrorResponse error, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            EventLogger.getInstance(this).logEvent(getRegisterDocType(docType) + " Enrolment ", "Message: " + errorMessage + ")");
        }

        if (error != null) {
            EventLogger.getInstance(this).logEvent(getRegisterDocType(docType) + " Enrolment ", "Fail (Code: " + error.getCode() + ", Message: "
                    + (!TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : null) + ")");
        }
    }

    /**
     * Accepts either a scanner type value or a registration type value, both compared ignoring
     * case. SSN matches only its registration value, and anything else gives null.
     */
    public final RegisterDocType getRegisterDocType(String docType) {

        if (docType.equalsIgnoreCase(DocumentScannerType.DL.getValue()) || docType.equalsIgnoreCase(RegisterDocType.DL.getValue())) {
            return RegisterDocType.DL;
        } else if (docType.equalsIgnoreCase(DocumentScannerType.PPT.getValue()) || docType.equalsIgnoreCase(RegisterDocType.PPT.getValue())) {
            return RegisterDocType.PPT;
        } else if (docType.equalsIgnoreCase(DocumentScannerType.IDCARD.getValue()) || docType.equalsIgnoreCase(RegisterDocType.NATIONAL_ID.getValue())) {
            return RegisterDocType.NATIONAL_ID;
        } else if (docType.equalsIgnoreCase(RegisterDocType.SSN.getValue())) {
            return RegisterDocType.SSN;
        }
        return null;
    }

    /**
     * Dismissing the expired dialog closes the screen through ScanDismissRouter case 0.
     */
    public final void showExpiredDialog() {
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showError(null, getString(R.string.label_error), getString(R.string.label_doc_already_expired), new ScanDismissRouter(this, errorDialog, 0));
    }

    /**
     * The message stays empty for a type other than the three known ones. Dismissing the dialog
     * closes the screen through ScanDismissDispatcher case 0.
     */
    public final void showScanFailureDialog() {
        String message = "";
        if (docType.equalsIgnoreCase(DocumentScannerType.DL.getValue())) {
            message = getString(R.string.label_dl_fail_to_scan);
        } else if (docType.equalsIgnoreCase(DocumentScannerType.PPT.getValue())) {
            message = getString(R.string.label_passport_fail_to_scan);
        } else if (docType.equalsIgnoreCase(DocumentScannerType.IDCARD.getValue())) {
            message = getString(R.string.label_national_id_fail_to_scan);
        }

        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showError(null, getString(R.string.label_error), message, new ScanDismissDispatcher(this, errorDialog, 0));
    }


    /**
     * Stores the map and type in the DocumentDataHolder singleton before starting the details
     * screen, then finishes this screen so back does not return to the scan.
     */
    public final void openDocumentDetails() {

        DocumentDataHolder.getInstance().setDocumentMap(documentMap);
        DocumentDataHolder.getInstance().setDocumentType(docType);
        Intent intent = new Intent(this, DocumentDetailsActivity.class);
        startActivity(intent);
        finish();
        animateForward();
    }
}
