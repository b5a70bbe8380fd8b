/*
 * Collects a user's SSN, checks it against a format rule, and submits it for verification together
 * with the date of birth taken from an already enrolled DL or passport document. onCreate themes
 * the views and loads that document's JSON into userDocumentJson. A press on Continue validates
 * the input, swaps the form for a progress view, fills the static verifyRequestParams map and
 * calls verifyDocument with a ResultCallback. registerSsnDocument builds a registration map from a
 * JSON object carrying SSN, name, date of birth, address, phone and email fields and passes it to
 * registerDocument. hideProgress and showErrorDialog restore the form and report failures along
 * these paths.
 */
package com.ixdevik.kernel.ui.ssn;

import app.dialogs.DismissDialogListener;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import app.push.BaseActivity;

import branding.BrandingConfig;

import app.callbacks.ResultCallback;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.ActivityDismissListener;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ToastManager;

import enrollment.SsnConsentCheckedListener;
import listeners.SsnEditorActionListener;

import eventlog.EventLogger;

import ssn.SsnFieldClickListener;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import resources.ResourceHelper;

import theme.ThemeApplier;

public class SSNEnrollmentActivity extends BaseActivity implements View.OnClickListener {
    public AppCompatImageView backButton;
    public AppCompatTextView headerText;
    public AppCompatTextView infoText;
    public AppCompatButton continueButton;
    public AppCompatTextView consentText;
    public AppCompatCheckBox consentCheckBox;
    public AppCompatImageView ssnInfoIcon;
    public ProgressBar progressBar;
    public AppCompatTextView pleaseWaitText;
    /**
     * Stays null when neither a DL nor a PPT identity document is enrolled, because onCreate
     * returns before it is assigned. onClick then parses an empty array in its place.
     */
    public String userDocumentJson = null;
    public TextInputEditText ssnEditText;
    public TextInputLayout ssnInputLayout;

    /**
     * Static, so a single map is shared by every instance and outlives the activity. Each press on
     * Continue that reaches the request overwrites the same four keys id, type, dob and ssn before
     * verifyDocument is called.
     */
    public static final LinkedHashMap<String, Object> verifyRequestParams = new LinkedHashMap<>();


    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssnenrollment);

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_ssn_enrollment));
        s0_2.g(BrandingConfig.theme.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

        ConstraintLayout ssnLayoutParent = findViewById(R.id.layout_ssn_parent);
        ssnLayoutParent.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));

        infoText = findViewById(R.id.txt_info);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), infoText);
        infoText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

        ssnInfoIcon = findViewById(R.id.img_ssn_info);

        // Both the focused and the hovered states map to warm grey, so the box stroke keeps that
        // color in either state. The hint uses secondary3 when the field is focused.
        final int[][] states = {{android.R.attr.state_focused}, {android.R.attr.state_hovered}};
        final int[] colors = { Color.parseColor(BrandingConfig.theme.colors.getWarmGrey()),
                               Color.parseColor(BrandingConfig.theme.colors.getWarmGrey())};
        ColorStateList colorStateList = new ColorStateList(states, colors);

        final int[][] colorStates = {{android.R.attr.state_focused}};
        final int[] hintColors = { Color.parseColor(BrandingConfig.theme.colors.getSecondary3())};
        ColorStateList hintColorsList = new ColorStateList(colorStates, hintColors);

        ssnInputLayout = findViewById(R.id.til_ssn_number);
        ssnInputLayout.setBoxStrokeColorStateList(colorStateList);
        ssnInputLayout.setHintTextColor(hintColorsList);

        ssnEditText = findViewById(R.id.edt_ssn_no);
        // Masks only what is displayed: for the text 123-45-6789 the field shows XXX-XX-6789,
        // while getText still returns the characters as typed.
        ssnEditText.setTransformationMethod(new MaskedSsnTransformationMethod());
        ssnEditText.requestFocus();

        continueButton = findViewById(R.id.btn_continue);
        com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers.applyBoldFont(BrandingConfig.theme.fonts, getAssets(), continueButton);
        android.support.v4.media.a_2.j(BrandingConfig.theme.colors, continueButton);
        continueButton.setOnClickListener(this);
        continueButton.setBackgroundResource(2131230878);
        // Continue starts disabled, so onClick's btn_continue branch cannot run until the button
        // is enabled again.
        continueButton.setEnabled(false);

        ssnEditText.addTextChangedListener(new SsnFormattingWatcher(SSNEnrollmentActivity.this));
        ssnEditText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getRegular()));
        ssnEditText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));
        ssnEditText.setHintTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary3()));
        // With no movement method and a hidden cursor, the caret stays off the masked text; taps
        // go to SsnFieldClickListener.
        ssnEditText.setMovementMethod(null);
        ssnEditText.setCursorVisible(false);
        ssnEditText.setOnClickListener(new SsnFieldClickListener(SSNEnrollmentActivity.this, 7));
        ssnEditText.setOnEditorActionListener(new SsnEditorActionListener(this, 0));

        consentCheckBox = findViewById(R.id.chk_ssn);
        consentCheckBox.setOnCheckedChangeListener(new SsnConsentCheckedListener(this));

        consentText = findViewById(R.id.txt_consent);
        consentText.setMovementMethod(LinkMovementMethod.getInstance());
        consentText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getRegular()));

        progressBar = findViewById(R.id.progress_bar_ssn);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.theme.colors.getPrimary1())));

        pleaseWaitText = findViewById(R.id.txt_please_wait);
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getRegular()));

        /*
         * Loads the enrolled DL document, or else the enrolled passport
         */
        RegisterDocType documentType = RegisterDocType.DL;
        // Prefers a DL identity document and falls back to PPT only when no DL is enrolled. If
        // neither is enrolled, it returns and userDocumentJson stays null.
        if (!BIDDocumentProvider.getInstance().isDocumentEnrolled(documentType.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name())) {
            documentType = RegisterDocType.PPT;
            if (!BIDDocumentProvider.getInstance().isDocumentEnrolled(documentType.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name())) {
                return;
            }
        }
        userDocumentJson = BIDDocumentProvider.getInstance().getUserDocument(null, documentType.getValue(),
                BIDDocumentProvider.RegisterDocCategory.identity_document.name());
    }

    @Override
    public final void onBackPressed(){
        // An empty field leaves nothing to lose, so back logs a cancel event and leaves at once.
        // Any typed text first brings up a yes/no cancellation dialog, whose listeners decide
        // whether the screen closes.
        if(TextUtils.isEmpty(Objects.requireNonNull(ssnEditText.getText()).toString())){
            EventLogger.getInstance(this).logEvent("SSN Enrolment", "Cancel Request");
            super.onBackPressed();
        }
        else{
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.showFullError(
                    null,
                    getString(R.string.cancellation_warning),
                    getString(R.string.label_do_you_want_to_cancel_the_registration_process),
                    getString(R.string.label_yes),
                    getString(R.string.label_no),
                    new dialogs.DialogDismissListener(errorDialog, 1),
                    new dialogs.CancelDialogListener(this, errorDialog, 7));
        }
        // Runs in both branches, so the back animation plays even while the confirmation dialog is
        // shown.
        animateBack();
    }

    @Override
    public void onClick(View v){
        // Dispatches by view id; only the back image and the Continue button register this
        // activity as their click listener.
        int id = v.getId();
        if (id == R.id.img_back) {
            EventLogger.getInstance(this).logEvent("SSN Enrolment", "Cancel Request");
            // Goes through onBackPressed, so a tap on the back image also gets the confirmation
            // dialog when text has been entered.
            onBackPressed();
        } else if (id == R.id.btn_continue) {
            String maskedSsn = Objects.requireNonNull(ssnEditText.getText()).toString();
            // Needs the dashed form ddd-dd-dddd. It rejects area numbers 000, 111, 666 and 900 to
            // 999, group 00 and serial 0000. For example, 123-45-6789 passes, while 666-12-3456,
            // 123-00-4567 and 123456789 fail.
            Pattern ssnPattern = Pattern.compile("^(?!111|666|000|9\\d{2})\\d{3}-(?!00)\\d{2}-(?!0{4})\\d{4}$");
            Matcher ssnMatcher = ssnPattern.matcher(maskedSsn);

            // Invalid input shows an error toast at the bottom and leaves the form unchanged.
            if(!ssnMatcher.matches()){
                ToastManager.getInstance().show(
                        this,
                        getString(R.string.label_valid_ssn),
                        ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            }
            else{
                // Strips the dashes, so the SSN is hashed and sent as nine digits: 123-45-6789
                // becomes 123456789.
                String ssnValue = maskedSsn;
                if(ssnEditText.getText().toString().contains("-")) {
                    ssnValue = ssnEditText.getText().toString().replace("-","").trim();
                }

                // Hides every input view and shows the progress bar and wait text. hideProgress
                // reverses exactly these changes and is called on the failure paths that return to
                // the form.
                backButton.setVisibility(View.GONE);
                headerText.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                ssnInputLayout.setVisibility(View.GONE);
                ssnInfoIcon.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
                consentCheckBox.setVisibility(View.GONE);
                consentText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                pleaseWaitText.setVisibility(View.VISIBLE);
                pleaseWaitText.setText(R.string.label_verifying_ssn);

                String rawDob = null;
                try{
                    // A null document is read as an empty array; getJSONObject(0) then throws
                    // JSONException, which is swallowed and leaves rawDob null. Only the first
                    // object's dob is read.
                    JSONArray jsonArray = new JSONArray(userDocumentJson != null ? userDocumentJson : "[]");
                    if (jsonArray.length() >= 0) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (jsonObject.has("dob"))
                            rawDob = jsonObject.getString("dob");
                    }
                }
                catch (JSONException e){
                }
                // A null result from getFormattedDate stops here, before any request is sent.
                Date date = BIDUtil.getFormattedDate(rawDob);
                if (date == null) {
                    // No readable date of birth on an enrolled licence or passport.
                    hideProgress();
                    showErrorDialog(getString(R.string.label_error), getString(R.string.label_incomplete_enrollment));
                    return;
                }

                // The id is the SHA-256 hash of the dash-free SSN from BIDUtil, while the ssn key
                // carries the plain digits.
                verifyRequestParams.put("id", BIDUtil.getSha256Hash(ssnValue));
                verifyRequestParams.put("type", "ssn");

                // The date of birth is sent as yyyyMMdd, so 5 March 1990 becomes 19900305.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String dobString = sdf.format(date);
                verifyRequestParams.put("dob", dobString);
                verifyRequestParams.put("ssn", ssnValue);

                // Only the ssn_verify check is requested. The outcome arrives in ResultCallback,
                // which is also given the dash-free SSN.
                BlockIDSDK.getInstance().verifyDocument(
                        verifyRequestParams,
                        new String[]{ "ssn_verify" },
                        null, null,
                        new ResultCallback(this, ssnValue, 4));
            }
        }
    }

    /**
     * Replaces the dot masking of PasswordTransformationMethod with MaskedSsnSequence, a view over
     * the live text that hides the first five digits but keeps the dashes and the last four
     * digits.
     */
    public static final class MaskedSsnTransformationMethod extends PasswordTransformationMethod {
        @Override
        public final CharSequence getTransformation(CharSequence charSequence, View view){
            return new MaskedSsnSequence(charSequence);
        }

        public static final class MaskedSsnSequence implements CharSequence{
            public final CharSequence source;

            public MaskedSsnSequence(CharSequence charSequence){
                this.source = charSequence;
            }

            @Override
            public final char charAt(int i){
                // Positions follow the dashed form ddd-dd-dddd. Indices 3 and 6 always show a
                // dash, indices 7 to 10 show the source characters, and every other index shows X.
                // For 123-45-6789 the display is XXX-XX-6789.
                if(i == 3 || i == 6) {
                    return '-';
                }
                else if(i == 7 || i == 8 || i == 9 || i == 10){
                    return this.source.charAt(i);
                }
                else {
                    return 'X';
                }
            }

            @Override
            public final int length(){
                return this.source.length();
            }

            @Override
            public final CharSequence subSequence(int i, int i1){
                return this.source.subSequence(i, i1);
            }
        }
    }

    /**
     * Reverses the visibility changes made before a verification request, showing the form again
     * and hiding the progress bar and wait text.
     */
    public final void hideProgress(){
        backButton.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        ssnInputLayout.setVisibility(View.VISIBLE);
        ssnInfoIcon.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
        consentCheckBox.setVisibility(View.VISIBLE);
        consentText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        pleaseWaitText.setVisibility(View.GONE);
    }

    /**
     * Shows an error with an OK button that dismisses it. onClick uses it when no date of birth is
     * found, and registerSsnDocument uses it on any exception.
     */
    public final void showErrorDialog(final String title, final String message){
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showErrorWithButton(
                ResourceHelper.getDrawable(this, 2131231019),
                title,
                message,
                getString(R.string.label_ok),
                new DismissDialogListener(this, errorDialog, 4));
    }

    /**
     * Unlike showErrorDialog, this shows a fixed offline title and message and attaches an
     * ActivityDismissListener instead of an OK button.
     */
    public final void showOfflineDialog(){
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showError(
                ResourceHelper.getDrawable(this, 2131230977),
                getString(R.string.label_your_are_offline),
                getString(R.string.label_please_check_your_internet_connection),
                new ActivityDismissListener(this, errorDialog, 5));
    }

    /**
     * Needs the keys ssn, proofedBy, firstName, middleName, lastName, dateOfBirth, addresses,
     * phones, emails and certificate_token_value, each name and date part being an object with a
     * value string. Any exception during the build, such as a missing key, ends in the catch at
     * the bottom.
     */
    public final void registerSsnDocument(JSONObject ssnJSONObject){
        try{
            LinkedHashMap<String, Object> ssnDoc = new LinkedHashMap<>();
            // id and documentId both hold the SHA-256 hash of the same ssn string.
            ssnDoc.put("id", BIDUtil.getSha256Hash(ssnJSONObject.getString("ssn")));
            ssnDoc.put("type", RegisterDocType.SSN.getValue());
            ssnDoc.put("documentId", BIDUtil.getSha256Hash(ssnJSONObject.getString("ssn")));
            ssnDoc.put("documentType", RegisterDocType.SSN.name());

            // A 1x1 ARGB_8888 bitmap, which starts fully transparent, is PNG-encoded and
            // Base64-encoded to fill the image field.
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
            ssnDoc.put("image", Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            ssnDoc.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());
            ssnDoc.put("ssn", ssnJSONObject.getString("ssn"));
            ssnDoc.put("proofedBy", ssnJSONObject.getString("proofedBy"));
            ssnDoc.put("firstName", ssnJSONObject.getJSONObject("firstName").getString("value"));
            ssnDoc.put("middleName", ssnJSONObject.getJSONObject("middleName").getString("value"));
            ssnDoc.put("lastName", ssnJSONObject.getJSONObject("lastName").getString("value"));
            ssnDoc.put("dob", buildDobString(ssnJSONObject.getJSONObject("dateOfBirth")));
            // Built again from the same dateOfBirth object; the expiry below uses this string.
            String dateOfBirth = buildDobString(ssnJSONObject.getJSONObject("dateOfBirth"));

            /*
            Expiry setting for SSN
            */
            String doe = null;
            try {
                // The expiry is the date of birth plus 150 years, so 19900305 gives 21400305. A
                // string that fails to parse leaves doe null. A null dateOfBirth throws
                // NullPointerException instead, which is not caught here and reaches the outer
                // catch.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dobFormatter = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat dobFormatter2 = new SimpleDateFormat("yyyyMMdd");
                Date defaultDate = dobFormatter.parse(dateOfBirth);
                calendar.setTime(Objects.requireNonNull(defaultDate));
                calendar.add(Calendar.YEAR, 150);
                doe = dobFormatter2.format(calendar.getTime());
            } catch (ParseException ignore) { }
            ssnDoc.put("doe", doe);

            //Add face image as Base64
            BIDGenericResponse bidGenericResponse = BlockIDSDK.getInstance().getLiveIdImage();
            Bitmap faceImageBitMap = null;
            if(bidGenericResponse != null && bidGenericResponse.getDataObject() != null)
                faceImageBitMap = (Bitmap) bidGenericResponse.getDataObject();
            // Registration needs a live ID face image; without one, requireNonNull throws and the
            // outer catch reports incomplete enrollment.
            Objects.requireNonNull(faceImageBitMap);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            faceImageBitMap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
            ssnDoc.put("face", Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT));

            /*
             * add addresses list
             */
            JSONArray addressJsonArray = ssnJSONObject.getJSONArray("addresses");
            // The array has the size of the JSON array. A malformed entry stops the loop, leaving
            // that slot and all later slots null.
            String[] addresses = new String[addressJsonArray.length()];
            for(int i = 0 ; i < addressJsonArray.length() ; i++){
                try{
                    addresses[i] = addressJsonArray.getJSONObject(i).getString("value");
                } catch (JSONException e){
                    break;
                }
            }
            ssnDoc.put("addresses", addresses);

            /*
             * add phone number if present
             */
            String phoneNumber = null;
            // Takes the first phone entry with a non-empty value and skips entries without one. An
            // empty array gives null, and a malformed entry ends the search with null. A missing
            // phones key throws into the outer catch.
            JSONArray phonesJsonArray = ssnJSONObject.getJSONArray("phones");
            for(int i = 0 ; i < phonesJsonArray.length() ; i++){
                try{
                    if(!phonesJsonArray.getJSONObject(i).has("value") ||
                            TextUtils.isEmpty(phonesJsonArray.getJSONObject(i).getString("value"))){
                        phoneNumber = null;
                    }
                    else{
                        phoneNumber = phonesJsonArray.getJSONObject(i).getString("value");
                        break;
                    }
                } catch (JSONException e){
                    phoneNumber = null;
                    break;
                }
            }
            ssnDoc.put("phoneNumber", phoneNumber);

            /*
             * add Email if present
             */
            String email = null;
            // Uses the same first-non-empty rule as phones, applied to the emails array.
            JSONArray emailsJsonArray = ssnJSONObject.getJSONArray("emails");
            for(int i = 0 ; i < emailsJsonArray.length() ; i++){
                try{
                    if(!emailsJsonArray.getJSONObject(i).has("value") ||
                            TextUtils.isEmpty(emailsJsonArray.getJSONObject(i).getString("value"))){
                        email = null;
                    }
                    else{
                        email = emailsJsonArray.getJSONObject(i).getString("value");
                        break;
                    }
                } catch (JSONException e){
                    email = null;
                    break;
                }
            }
            ssnDoc.put("email", email);
            // doi gets the same yyyyMMdd date of birth string as dob.
            ssnDoc.put("doi", buildDobString(ssnJSONObject.getJSONObject("dateOfBirth")));
            ssnDoc.put("verifiedScan", true);

            // Certificate token
            ssnDoc.put("certificate_token", ssnJSONObject.getString("certificate_token_value"));

            // proof is copied only when the key exists, unlike the other fields, which throw when
            // missing.
            if(ssnJSONObject.has("proof"))
                ssnDoc.put("proof", ssnJSONObject.getString("proof"));

            final String xRequestId = UUID.randomUUID().toString();
            // Links the interaction to this request: the SSN type value in lower case, an
            // underscore, then the random UUID that is also sent as the request id.
            final String userInteractionId = RegisterDocType.SSN.getValue().toLowerCase() + "_" + xRequestId;

            // ResponseRelay is given this activity and the same ssnDoc map that is submitted.
            BlockIDSDK.getInstance().registerDocument(this, ssnDoc, null, xRequestId, userInteractionId,
                    new com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.ResponseRelay(this, ssnDoc));
        }
        catch(Exception e){
            // Any failure above, such as a missing JSON key, a missing face image or a non-numeric
            // day or month, shows the form again and reports incomplete enrollment.
            hideProgress();
            showErrorDialog(getString(R.string.label_error), getString(R.string.label_incomplete_enrollment));
        }
    }

    /**
     * Builds yyyyMMdd from day, month and year objects that each hold a value string, adding a
     * leading zero to single-digit days and months: day 5, month 3 and year 1990 give 19900305. A
     * missing key returns null, and a non-numeric day or month throws NumberFormatException to the
     * caller.
     */
    public final String buildDobString(JSONObject dateOfBirth) {
        try{
            String dayString = dateOfBirth.getJSONObject("day").getString("value");
            if(Integer.parseInt(dayString) <= 9)
                dayString = "0" + dayString;

            String monthString = dateOfBirth.getJSONObject("month").getString("value");
            if(Integer.parseInt(monthString) <= 9)
                monthString = "0" + monthString;

            String yearString = dateOfBirth.getJSONObject("year").getString("value");

            return yearString.concat(monthString).concat(dayString);
        }
        catch (JSONException e){
            return null;
        }
    }
}
