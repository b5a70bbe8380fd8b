/*
 * Shows a scanned identity document held in the shared DocumentDataHolder singleton and lets the
 * user save it through the SDK or discard it. onCreate reads the holder's state once into fields,
 * fills the header, name and location line, then builds an ordered list of label/value rows for
 * the recycler adapter. Save hides the content, shows a spinner and calls one of two
 * registerDocument overloads depending on whether a LiveID is already registered; the callback
 * goes to showVerifiedDialog or handleError. The saving flag, set before the call and cleared in
 * the callback, stops back navigation from offering cancellation mid-save.
 */
package com.ixdevik.kernel.ui.document.documentDetails;

import theme.ThemeApplier;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.push.BaseActivity;

import com.google.android.material.card.MaterialCardView;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.documentScanner.BIDDocumentDataHolder;
import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerType;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogDismissHandler;
import com.ixdevik.kernel.ui.document.DocumentDataHolder;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;

import eventlog.EventLogger;

import resources.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import app.image.Base64BitmapDecoder;

import branding.BrandingConfig;

/**
 * One click listener serves the back, save and discard views and tells them apart by view id in
 * onClick.
 */
public class DocumentDetailsActivity extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAG = 0;
    public AppCompatImageView userImage;
    public AppCompatTextView headerText, nameText, stateCityText, pleaseWaitText;
    public AppCompatImageView backButton;
    public AppCompatButton discardButton, saveButton;
    public ConstraintLayout userDetailsLayout;
    public MaterialCardView detailsCard;
    public NestedScrollView detailsScroll;
    public RecyclerView detailsRecycler;
    public DocumentDetailItemAdapter adapter;
    public ProgressBar progressBar;
    /**
     * When true, save and discard stay hidden, back discards without asking, and an SSN shows its
     * name parts as rows instead of in the photo header.
     */
    public boolean forPresentation;
    /**
     * Switches every logged event name to the fixed PPT-with-RFID label instead of one built from
     * documentType.
     */
    public boolean fromPptWithRfid;
    /**
     * Compared case-insensitively against both scanner-type and register-type values, so either
     * family of strings selects the same header and type.
     */
    public String documentType;
    /**
     * Only passed on to SuccessDialog when registration succeeds.
     */
    public boolean showRfidNotScanned;

    /**
     * Base64 image that is decoded only in the enroll-with-LiveID branch of save.
     */
    public String liveIdImage;
    /**
     * Sent as the proofed-by argument of the LiveID registerDocument overload.
     */
    public String liveIdProofedBy;

    /**
     * True from the save tap until the registration callback runs; while it is true and not in
     * presentation mode, onBackPressed does nothing.
     */
    public boolean saving = false;

    /**
     * Values are read with toString(), so any key that is present must map to a non-null value.
     */
    public LinkedHashMap<String, Object> documentMap;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document_details);
        // A missing extra reads as false, so only an explicit true enables the RFID log label.
        fromPptWithRfid = getIntent().hasExtra("K_IS_FROM_PPT_WITH_RFID") && getIntent().getBooleanExtra("K_IS_FROM_PPT_WITH_RFID", false);
        // The holder is read once here; later changes to the holder do not reach this screen.
        forPresentation = DocumentDataHolder.getInstance().isForPresentation();
        documentType = DocumentDataHolder.getInstance().getDocumentType();
        documentMap = DocumentDataHolder.getInstance().getDocumentMap();
        showRfidNotScanned = DocumentDataHolder.getInstance().isShowRfidNotScanned();
        liveIdImage = DocumentDataHolder.getInstance().getLiveIDImageBase64();
        liveIdProofedBy = DocumentDataHolder.getInstance().getLiveIDProofedBy();

        ConstraintLayout layoutRoot = findViewById(R.id.layout_parent);
        // Color.parseColor throws IllegalArgumentException if the branding string cannot be
        // parsed; the same holds for every colour set below.
        layoutRoot.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        userDetailsLayout = findViewById(R.id.layout_user_details);
        detailsScroll = findViewById(R.id.nsw_details);
        userImage = findViewById(R.id.img_user);
        headerText = findViewById(R.id.txt_header);
        String headerTextStr = null;
        // Each label accepts both the scanner value and the register value of a type; a type
        // matching none leaves headerTextStr null and the header shows no text.
        if (documentType.equalsIgnoreCase(DocumentScannerType.DL.getValue()) || documentType.equalsIgnoreCase(RegisterDocType.DL.getValue())) {
            headerTextStr = getString(R.string.label_drivers_license);
        } else if (documentType.equalsIgnoreCase(DocumentScannerType.PPT.getValue()) || documentType.equalsIgnoreCase(RegisterDocType.PPT.getValue())) {
            headerTextStr = getString(R.string.label_passport);
        } else if (documentType.equalsIgnoreCase(DocumentScannerType.IDCARD.getValue())
                || documentType.equalsIgnoreCase(RegisterDocType.NATIONAL_ID.getValue())) {
            headerTextStr = getString(R.string.label_national_id);
        } else if (documentType.equalsIgnoreCase(RegisterDocType.SSN.getValue())) {
            headerTextStr = getString(R.string.label_ssn);
        }
        headerText.setText(headerTextStr);
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        nameText = findViewById(R.id.txt_name);
        nameText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        nameText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getBold()));

        stateCityText = findViewById(R.id.txt_state_city);
        stateCityText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        stateCityText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getSemiBold()));

        //SSN
        if (forPresentation && documentType.equalsIgnoreCase(RegisterDocType.SSN.getValue())) {
            userDetailsLayout.setVisibility(View.GONE);
        } else {
            // getFaceBitmap needs a "face" entry, so this branch fails on a map without one; the
            // image is set only when decoding yields a bitmap.
            if (getFaceBitmap() != null) {
                userImage.setImageBitmap(getFaceBitmap());
            }
            // Prefers a non-empty fullName; otherwise joins the non-empty first, middle and last
            // names with single spaces, e.g. first "Ann", no middle, last "Lee" gives "Ann" then
            // "Ann Lee". With none present name stays null and the text is empty.
            String name = null;
            if (documentMap.containsKey("fullName") && !TextUtils.isEmpty(documentMap.get("fullName").toString())) {
                name = documentMap.get("fullName").toString();
            } else {
                if (documentMap.containsKey("firstName") && !TextUtils.isEmpty(documentMap.get("firstName").toString())) {
                    name = documentMap.get("firstName").toString();
                }
                if (documentMap.containsKey("middleName") && !TextUtils.isEmpty(documentMap.get("middleName").toString())) {
                    // A null name means no earlier part was found, so the middle name starts the
                    // string without a leading space.
                    name = (name == null ? "" : name + " ") + documentMap.get("middleName").toString();
                }
                if (documentMap.containsKey("lastName") && !TextUtils.isEmpty(documentMap.get("lastName").toString())) {
                    name = (name == null ? "" : name + " ") + documentMap.get("lastName").toString();
                }
            }
            nameText.setText(name);
            // State and country are joined with ", " only when both are non-empty, e.g. "CA" and
            // "USA" give "CA, USA", while country alone gives just "USA".
            stateCityText.setText((documentMap.containsKey("state") ? documentMap.get("state").toString() : "") + ((!TextUtils.isEmpty((documentMap.containsKey("state") ? documentMap.get("state").toString() : "")) && !TextUtils.isEmpty((documentMap.containsKey("country") ? documentMap.get("country").toString() : ""))) ? ", " : "") + (documentMap.containsKey("country") ? documentMap.get("country").toString() : ""));
        }
        detailsCard = findViewById(R.id.cardview_details);
        detailsCard.setStrokeColor(Color.parseColor(BrandingConfig.instance.colors.getHorizontalGreyLine()));
        detailsCard.setCardBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        // Rows appear in the order of the checks below, since the adapter gets this list as built.
        ArrayList<DocumentDetailItemAdapter.DetailItem> detailItems = new ArrayList<>();
        if (forPresentation && documentType.equalsIgnoreCase(RegisterDocType.SSN.getValue())) {
            if (documentMap.containsKey("firstName") && !TextUtils.isEmpty(documentMap.get("firstName").toString())) {
                detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_first_name), documentMap.get("firstName").toString()));
            }
            if (documentMap.containsKey("middleName") && !TextUtils.isEmpty(documentMap.get("middleName").toString())) {
                detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_middle_name), documentMap.get("middleName").toString()));
            }
            if (documentMap.containsKey("lastName") && !TextUtils.isEmpty(documentMap.get("lastName").toString())) {
                detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_last_name), documentMap.get("lastName").toString()));
            }
        }
        // Numeric and letter codes are mapped to localized labels: "1", "M" or "MALE" to male and
        // "2", "F" or "FEMALE" to female, ignoring case; any other value, even empty, is shown
        // unchanged.
        if (documentMap.containsKey("gender")) {
            String gender = documentMap.get("gender").toString();
            if (gender.equalsIgnoreCase("1") || gender.equalsIgnoreCase("M") || gender.equalsIgnoreCase("MALE")) {
                gender = getString(R.string.label_male);
            } else if (gender.equalsIgnoreCase("2") || gender.equalsIgnoreCase("F") || gender.equalsIgnoreCase("FEMALE"))
                gender = getString(R.string.label_female);
            detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_sex), gender));
        }
        if (documentMap.containsKey("height") && !TextUtils.isEmpty(documentMap.get("height").toString())) {
            detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_height), documentMap.get("height").toString()));
        }
        // Dates are expected as yyyyMMdd; when formatDate cannot parse one it returns null and the
        // row is still added with that null value.
        if (documentMap.containsKey("dob")) {
            detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_dob), formatDate(documentMap.get("dob").toString())));
        }
        if (documentMap.containsKey("doi")) {
            detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_doi), formatDate(documentMap.get("doi").toString())));
        }
        if (documentMap.containsKey("doe")) {
            detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_doe), formatDate(documentMap.get("doe").toString())));
        }

        // Only a presented SSN shows the ssn key as the document number; every other case uses
        // documentId.
        if (forPresentation && documentType.equalsIgnoreCase(RegisterDocType.SSN.getValue())) {
            if (documentMap.containsKey("ssn")) {
                String ssn = documentMap.get("ssn").toString();
                // Masking applies only to exactly nine digits: "123456789" keeps substring(5) =
                // "6789" and becomes "XXX-XX-6789". Any other value, such as one with dashes, is
                // shown as stored.
                if (!TextUtils.isEmpty(ssn) && ssn.length() == 9) {
                    if (ssn.matches("\\d{9}")) {
                        String maskedPart = "XXX-XX-";
                        String lastFourDigits = ssn.substring(5);
                        ssn = maskedPart + lastFourDigits;
                    }
                }
                detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_document_number), ssn));
            }
        } else {
            if (documentMap.containsKey("documentId"))
                detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_document_number), documentMap.get("documentId").toString()));
        }
        if (documentMap.containsKey("eyeColor") && !TextUtils.isEmpty(documentMap.get("eyeColor").toString())) {
            detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_eye_color), documentMap.get("eyeColor").toString()));
        }
        if (documentMap.containsKey("street") && !TextUtils.isEmpty(documentMap.get("street").toString())) {
            detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_doc_address), documentMap.get("street").toString()));
        }
        if (documentMap.containsKey("city") && !TextUtils.isEmpty(documentMap.get("city").toString())) {
            detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_doc_city), documentMap.get("city").toString()));
        }
        if (documentMap.containsKey("zipCode") && !TextUtils.isEmpty(documentMap.get("zipCode").toString())) {
            detailItems.add(new DocumentDetailItemAdapter.DetailItem(getString(R.string.label_zipcode), documentMap.get("zipCode").toString()));
        }

        // The adapter receives the finished list once; rows are not added after this.
        adapter = new DocumentDetailItemAdapter(this, detailItems);
        detailsRecycler = findViewById(R.id.recycler_view_details);
        // Nested scrolling is off so the outer NestedScrollView scrolls the list together with the
        // header.
        detailsRecycler.setNestedScrollingEnabled(false);
        detailsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        detailsRecycler.setAdapter(adapter);

        saveButton = findViewById(R.id.btn_save_doc_data);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), saveButton);
        android.support.v4.media.a_2.j(BrandingConfig.instance.colors, saveButton);
        saveButton.setBackgroundResource(2131230871);
        saveButton.setOnClickListener(this);
        // Save and discard exist only for enrolment; presentation mode hides both.
        saveButton.setVisibility(forPresentation ? View.GONE : View.VISIBLE);

        discardButton = findViewById(R.id.btn_discard_doc_data);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), discardButton);
        discardButton.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
        discardButton.setBackgroundResource(2131230872);
        discardButton.setOnClickListener(this);
        discardButton.setVisibility(forPresentation ? View.GONE : View.VISIBLE);

        pleaseWaitText = findViewById(R.id.txt_please_wait);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        progressBar = findViewById(R.id.progress_bar_doc);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));

    }

    /**
     * Logs up to two events: one when dlErrorMessage is non-empty, one when error is non-null;
     * with both null it logs nothing. The event name is the RFID label or the register type
     * followed by " Enrolment ". For a non-RFID error the text carries the code, e.g. code 7 and
     * message "x" give "Fail (Code: 7, Message: x)".
     */
    public final void reportError(ErrorManager.ErrorResponse error, String dlErrorMessage) {
        if (!TextUtils.isEmpty(dlErrorMessage)) {
            EventLogger.getInstance(this).logEvent(fromPptWithRfid ? "PPT Enrolment with RFID" : toRegisterDocType(documentType) + " Enrolment ", "Message: " + (TextUtils.isEmpty(dlErrorMessage) ? null : dlErrorMessage) + ")");
        }
        if (error != null) {
            EventLogger.getInstance(this).logEvent(fromPptWithRfid ? "PPT Enrolment with RFID" : toRegisterDocType(documentType) + " Enrolment ", (fromPptWithRfid ? "Message: " : "Fail (Code: " + error.getCode() + ", Message: ") + (TextUtils.isEmpty(error.getMessage()) ? null : error.getMessage()) + ")");
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        // The cases are checked against resource ids, which is why the lint warning for
        // non-constant ids is suppressed.
        switch (view.getId()) {

            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.btn_save_doc_data:

                // An existing LiveID selects the plain overload with no image; without one the
                // document is registered together with the stored LiveID image and proofed-by
                // value.
                if (BlockIDSDK.getInstance().isLiveIDRegistered()) {
                    //Default Enrollment Flow

                    String pleaseWaitMessage = getString(R.string.label_saving_document);
                    pleaseWaitText.setText(pleaseWaitMessage);
                    // Content, back and both buttons are hidden before the network call so the
                    // user cannot start a second save or leave while it runs.
                    detailsScroll.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    headerText.setVisibility(View.GONE);
                    discardButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    pleaseWaitText.setVisibility(View.VISIBLE);
                    // Set before registerDocument so that onBackPressed ignores back presses until
                    // the callback clears it.
                    saving = true;
                    if (documentMap != null) {
                        String sessionId = BIDDocumentDataHolder.getSessionID();
                        // The reference is the lowercased register type value, "_", then a random
                        // UUID, so each save sends a new reference.
                        String reference = toRegisterDocType(documentType).getValue().toLowerCase() + "_"
                                + UUID.randomUUID().toString();
                        BlockIDSDK.getInstance().registerDocument(this, documentMap, null, sessionId, reference, (success, errors) -> {
                            // Only the spinner and waiting text are hidden here; the content stays
                            // hidden while the success or error UI is shown.
                            hideProgress();
                            if (success) {
                                EventLogger.getInstance(this).logEvent(fromPptWithRfid ? "PPT Enrolment with RFID" : toRegisterDocType(documentType) + " Enrolment ", "Success");
                                showVerifiedDialog();
                            } else {
                                handleError(errors);
                            }
                            // Cleared after the dialog or redirect has been started, which
                            // re-enables the back confirmation.
                            saving = false;
                        });
                    }
                } else {
                    // Enroll-with-LiveID Flow
                    String pleaseWaitMessage = getString(R.string.label_saving_document);
                    pleaseWaitText.setText(pleaseWaitMessage);
                    detailsScroll.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    headerText.setVisibility(View.GONE);
                    discardButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    pleaseWaitText.setVisibility(View.VISIBLE);
                    saving = true;
                    // Decoded before the map check, so the image is ready when the overload is
                    // called.
                    Bitmap liveIDImage = Base64BitmapDecoder.decode(liveIdImage);
                    if (documentMap != null) {
                        String sessionId = BIDDocumentDataHolder.getSessionID();
                        // The "_with_liveid_" infix marks references from this flow apart from
                        // those of the plain flow.
                        String reference = toRegisterDocType(documentType).getValue().toLowerCase() + "_with_liveid_" + UUID.randomUUID().toString();
                        BlockIDSDK.getInstance().registerDocument(
                                this,
                                documentMap,
                                liveIDImage,
                                liveIdProofedBy,
                                null,
                                null,
                                sessionId,
                                reference,
                                (success, errors) -> {
                                    hideProgress();
                                    if (success) {
                                        EventLogger.getInstance(this).logEvent(fromPptWithRfid ? "PPT Enrolment with RFID" : toRegisterDocType(documentType) + " Enrolment ", "Success");
                                        showVerifiedDialog();
                                    } else {
                                        handleError(errors);
                                    }
                                    saving = false;
                                }
                        );
                    }
                }
                break;

            case R.id.btn_discard_doc_data:
                // Discard logs the manual discard, clears the holder's document data and closes
                // the screen with the back animation.
                EventLogger.getInstance(this).logEvent(toRegisterDocType(documentType) + " Enrolment ", "Scanning successful, document manually discarded");
                DocumentDataHolder.getInstance().discardDocumentData();
                finish();
                animateBack();
                break;
        }
    }

    /**
     * The message is chosen only from scanner-type values; register-type strings and SSN leave it
     * null. The dialog is closed after 2000 ms and the activity finishes, so the user is returned
     * without tapping.
     */
    public final void showVerifiedDialog() {
        hideProgress();
        String dialogMessage = null;
        if (documentType.equalsIgnoreCase(DocumentScannerType.DL.getValue())) {
            dialogMessage = getResources().getString(R.string.label_your_driving_license_has_been_verified);
        } else if (documentType.equalsIgnoreCase(DocumentScannerType.PPT.getValue())) {
            dialogMessage = getResources().getString(R.string.label_your_passport_has_been_verified);
        } else if (documentType.equalsIgnoreCase(DocumentScannerType.IDCARD.getValue())) {
            dialogMessage = getResources().getString(R.string.label_your_national_id_has_been_verified);
        }
        SuccessDialog successDialog = new SuccessDialog(this, dialogMessage, showRfidNotScanned);
        successDialog.show();
        // The delayed task dismisses the dialog only if it is still showing, then finishes in both
        // cases.
        new Handler().postDelayed(() -> {
            if (successDialog.isShowing()) {
                successDialog.dismiss();
            }
            finish();
            animateBack();
        }, 2000);
    }

    @Override
    public final void onBackPressed() {
        // Presentation mode has nothing unsaved, so back logs a cancel, discards the holder data
        // and closes immediately without a prompt.
        if (forPresentation) {
            EventLogger.getInstance(this).logEvent(fromPptWithRfid ? "PPT Enrolment with RFID" : toRegisterDocType(documentType) + " Enrolment ", "Cancel Request");
            DocumentDataHolder.getInstance().discardDocumentData();
            finish();
            animateBack();
        } else if (!saving) {
            ErrorDialog errorDialog = new ErrorDialog(this);
            // The two-argument listener only dismisses the dialog; the one-argument callback logs
            // the deletion, clears the holder data and closes the screen.
            errorDialog.showFullError(null, getString(R.string.cancellation_warning),
                    getString(R.string.label_do_you_want_to_cancel_the_registration_process),
                    getString(R.string.label_yes),
                    getString(R.string.label_no),
                    (dialog, which) -> errorDialog.dismiss(),
                    dialog -> {
                        EventLogger.getInstance(this).logEvent(fromPptWithRfid ? "PPT Enrolment with RFID" : toRegisterDocType(documentType) + " Enrolment ", "Deleted by Cancelling process");
                        DocumentDataHolder.getInstance().discardDocumentData();
                        finish();
                        super.onBackPressed();
                    });
        }
    }

    public final Bitmap getFaceBitmap() {
        // Newlines are stripped from the Base64 text before decoding; Objects.requireNonNull
        // throws NullPointerException when "face" is absent or null.
        return Base64BitmapDecoder.decode(Objects.requireNonNull(documentMap.get("face")).toString().replace("\n", ""));
    }

    /**
     * Parses an eight-digit year-month-day string in the English locale and formats it as
     * abbreviated month, unpadded day and four-digit year in the device locale. Any parse failure,
     * including a null input, is caught and null is returned.
     */
    public final String formatDate(String date) {
        String formattedDate = null;
        try {
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            Date parsedDate = inputDateFormat.parse(date);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            formattedDate = parsedDate != null ? outputDateFormat.format(parsedDate.getTime()) : null;
        } catch (Exception e) {
        }
        return formattedDate;
    }

    /**
     * Maps both scanner-type and register-type strings, ignoring case, to the register enum used
     * for references and log names; a string matching none returns null.
     */
    public final RegisterDocType toRegisterDocType(String docType) {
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
     * Hides only the waiting indicators; it does not restore the content hidden by the save tap.
     */
    public final void hideProgress() {
        pleaseWaitText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A null error is replaced by the generic something-went-wrong error. Unauthorized access
     * shows a toast and redirects to login; a connection error shows the offline dialog; anything
     * else shows a generic dialog with the SDK message. Each branch logs the error before showing
     * its UI.
     */
    public final void handleError(ErrorManager.ErrorResponse error) {
        if (error == null) {
            // With both arguments null this call logs nothing; the substitute error below is then
            // handled like any other error.
            reportError(null, null);
            error = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
        }
        if (error.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
            reportError(error, null);
            ToastManager.getInstance().show(this, error.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            redirectToLogin(this);
        } else {
            ErrorDialog errorDialog = new ErrorDialog(this);
            DialogDismissHandler dismissHandler = new DialogDismissHandler(this, errorDialog, 1);
            if (error.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                reportError(error, null);
                errorDialog.showError(ResourceHelper.getDrawable(this, 2131230977), getString(R.string.label_your_are_offline), getString(R.string.label_please_check_your_internet_connection), dismissHandler);
            } else {
                // Passed as a message rather than an error object, so the event has no code and
                // reads "Message: ...".
                reportError(null, error.getMessage());
                errorDialog.showError(null, getString(R.string.label_error), error.getMessage(), dismissHandler);
            }
        }
    }
}
