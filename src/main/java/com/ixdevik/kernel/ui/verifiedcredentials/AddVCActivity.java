/*
 * Shows a verifiable credential passed as JSON in the "K_VC_DATA" intent extra and lets the user
 * add it to their stored documents. onCreate applies branding to each view, parses the credential
 * into fields and the details map, and then calls showDetails to put them on screen. Tapping add
 * first looks for a stored verified_credential from the same issuer with the same type. If there
 * is none, it hides the content, shows a progress indicator and registers the credential with a
 * callback. getVcType is used by parsing, the duplicate check and registration, so all three
 * derive the type the same way.
 */
package com.ixdevik.kernel.ui.verifiedcredentials;

import theme.ThemeApplier;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.media.a_2;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.push.BaseActivity;
import app.callbacks.ActivityEnrollmentCallback;
import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider.RegisterDocCategory;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.DismissActionListener;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.AccountMatchCallback;
import vcdetails.DetailsAdapter;
import vcdetails.TypeHolder;
import branding.BrandingConfig;

public class AddVCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared with the length of the stored-document array: a length of zero means nothing is
     * stored, so the per-document match is skipped.
     */
    public static final int DEFAULT_VALUE = 0;

    public AppCompatImageView logoView;

    public AppCompatTextView headerText;

    public AppCompatTextView credTypeText;

    public AppCompatTextView issuedByText;

    public AppCompatTextView issuedNameText;

    public AppCompatTextView issuedOnText;

    public AppCompatTextView issuedDateText;

    public AppCompatButton addButton;

    /**
     * Insertion-ordered, so the detail rows appear in the order the credentialSubject key iterator
     * yields them.
     */
    public final LinkedHashMap < String, String > details = new LinkedHashMap < > ();

    public RecyclerView detailsRecycler;

    public AppCompatTextView waitText;

    public ProgressBar progressBar;

    public ConstraintLayout childLayout;

    /**
     * Raw extra kept as text because the add path parses it again, both for the duplicate check
     * and for the map it registers.
     */
    public String vcJson;

    public String vcType;

    public String companyName;

    public String logoUrl;

    public String issuanceDate;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back || id == R.id.btn_cancel) {
            onBackPressed();
        } else if (id == R.id.btn_add) {
            // Runs before any view changes, so a duplicate produces only an error dialog and the
            // content stays visible.
            boolean alreadyExists = checkVCAlreadyExists(vcJson);
            if (alreadyExists) {
                showError(getString(R.string.label_vc_already_exist));
            } else {
                // Content is swapped for the progress bar and wait text while registration runs;
                // the outcome is left to the enrollment callback.
                childLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);

                try {
                    JSONObject vcObject = new JSONObject(vcJson);
                    // Gson turns the whole top-level object into an ordered map, so everything in
                    // the extra is registered. The next four puts add or overwrite keys: for
                    // example {"vc":{...}} becomes a map with "vc", plus "id" copied from vc.id,
                    // the fixed type "verified_credential", the misc_document category and the
                    // derived vcType.
                    LinkedHashMap < String, Object > linkedHashMap = new GsonBuilder().disableHtmlEscaping().create().fromJson(vcJson, new TypeHolder().mLinkedHashMap);
                    JSONObject jsonObject = vcObject.getJSONObject("vc");
                    JSONArray type = jsonObject.getJSONArray("type");
                    linkedHashMap.put("id", jsonObject.getString("id"));
                    // This type and category are the same pair that checkVCAlreadyExists queries,
                    // so credentials registered here are found by later duplicate checks.
                    linkedHashMap.put("type", "verified_credential");
                    linkedHashMap.put("category", RegisterDocCategory.misc_document.name());
                    linkedHashMap.put("vcType", getVcType(type));
                    BlockIDSDK.getInstance().registerDocument(this, linkedHashMap, null, null, null, new ActivityEnrollmentCallback(this, 10));
                } catch (Exception ignore) {
                    childLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    waitText.setVisibility(View.GONE);
                    showError(getString(R.string.label_error));
                }

            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vc);

        ConstraintLayout containerLayout = findViewById(R.id.layout_parent_add_vc);
        // Parent and child get the same colour, so hiding the child during registration leaves an
        // unchanged background behind the progress bar.
        containerLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        childLayout = findViewById(R.id.layout_child_add_vc);
        childLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        progressBar = findViewById(R.id.progress_bar_add_vc);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));

        waitText = findViewById(R.id.txt_please_wait_add_vc);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, waitText);
        waitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        AppCompatImageView backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_add_new_vc));
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        logoView = findViewById(R.id.img_vc_logo);

        credTypeText = findViewById(R.id.txt_cred_type);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), credTypeText);
        credTypeText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getWhite()));

        issuedByText = findViewById(R.id.txt_issued_by);
        issuedByText.setText(getString(R.string.label_issued_by));
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), issuedByText);
        issuedByText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getWhite()));

        issuedNameText = findViewById(R.id.txt_issued_name);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), issuedNameText);
        issuedNameText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getWhite()));

        issuedOnText = findViewById(R.id.txt_issued_on);
        issuedOnText.setText(getString(R.string.label_issued_on));
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), issuedOnText);
        issuedOnText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getWhite()));

        issuedDateText = findViewById(R.id.txt_issued_date);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), issuedDateText);
        issuedDateText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getWhite()));

        detailsRecycler = findViewById(R.id.rv_add_vc_details);
        detailsRecycler.setLayoutManager(new LinearLayoutManager(this));
        detailsRecycler.setNestedScrollingEnabled(false);
        detailsRecycler.setItemAnimator(new DefaultItemAnimator());

        addButton = findViewById(R.id.btn_add);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), addButton);
        a_2.j(BrandingConfig.instance.colors, addButton);
        addButton.setOnClickListener(this);

        Intent intent = getIntent();
        // Without the extra, every parsed field stays null and showDetails is never called, so the
        // views keep their layout defaults.
        if (intent != null && intent.hasExtra("K_VC_DATA")) {
            vcJson = intent.getStringExtra("K_VC_DATA");

            try {
                JSONObject vcObject = new JSONObject(vcJson);
                JSONObject jsonObject = vcObject.getJSONObject("vc");
                // issuanceDate, type, credentialSubject and issuer are required: getString and
                // getJSONObject throw when one is missing, which skips the remaining parsing and
                // showDetails.
                issuanceDate = jsonObject.getString("issuanceDate");
                JSONArray jsonArray = jsonObject.getJSONArray("type");
                vcType = getVcType(jsonArray);
                JSONObject credObject = jsonObject.getJSONObject("credentialSubject");
                // companyName and the issuer logo are optional and stay null when absent.
                if (credObject.has("companyName")) {
                    companyName = credObject.getString("companyName");
                }
                JSONObject issuerObject = jsonObject.getJSONObject("issuer");
                if (issuerObject.has("logo")) {
                    String logoKey = "logo";
                    if (!TextUtils.isEmpty(logoKey)) {
                        logoUrl = issuerObject.getString(logoKey);
                    }
                }


                // Every subject key is copied, companyName included, and values are read with
                // getString, so non-string values arrive as text.
                Iterator < String > keys = credObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = credObject.getString(key);
                    details.put(key, value);
                }

                showDetails();
            } catch (JSONException ignore) {

            }
        }
    }

    /**
     * Fills the views from the parsed fields and binds the details list, so it needs onCreate's
     * parsing to have run first.
     */
    public final void showDetails() {

        String dateString = null;
        try {
            // The trailing 'Z' is matched as a literal, so the timestamp is read and written in
            // the default time zone and the calendar day is kept: a value shaped
            // yyyy-MM-ddTHH:mm:ss.SSSZ comes out as its yyyy-MM-dd part. A value without
            // milliseconds fails to parse, which leaves dateString null and clears the date text.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            Date date = inputFormat.parse(issuanceDate);
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateString = outputFormat.format(Objects.requireNonNull(date).getTime());
        } catch (Exception ignore) {
        }
        issuedDateText.setText(dateString);

        credTypeText.setText(vcType);

        issuedNameText.setText(companyName);

        // The logo is loaded only when the issuer supplied one; Glide ties the request to this
        // activity's lifecycle.
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(AddVCActivity.this).load(logoUrl).centerCrop().into(logoView);
        }

        DetailsAdapter adapter = new DetailsAdapter(this, details);
        detailsRecycler.setAdapter(adapter);
    }

    @Override
    public final void onBackPressed() {
        // Calls the superclass first, then animateBack, so the exit animation applies to the
        // activity being closed.
        super.onBackPressed();
        animateBack();
    }

    /**
     * Returns the last entry that is not "VerifiableCredential", ignoring case. For example,
     * ["VerifiableCredential","EmploymentCredential"] gives "EmploymentCredential",
     * ["VerifiableCredential"] alone gives null, and two custom entries give the second. If
     * reading an entry fails, it returns whatever was found before that entry.
     */
    public final String getVcType(JSONArray jsonArray) {
        String vcType = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String type = jsonArray.getString(i);
                if (!type.equalsIgnoreCase("VerifiableCredential")) {
                    vcType = type;
                }
            }
        } catch (Exception ignore) {

        }

        return vcType;
    }

    /**
     * Fetches the stored verified_credential documents as a JSON array string and returns false
     * when it is empty or has no entries. Otherwise it tests each stored document with
     * AccountMatchCallback, passing the new credential's issuer id, tenantId, communityId and
     * type. A missing issuer key becomes "". Any parse error returns false, so the add proceeds.
     */
    private boolean checkVCAlreadyExists(String data) {
        boolean alreadyExist = false;
        String document = BIDDocumentProvider.getInstance().getUserDocument(null, "verified_credential", RegisterDocCategory.misc_document.name());
        if (!TextUtils.isEmpty(document)) {
            try {
                JSONArray docJsonArray = new JSONArray(document);
                if (docJsonArray.length() != DEFAULT_VALUE) {
                    JSONObject vcObject = new JSONObject(data);
                    JSONObject jsonObject = vcObject.getJSONObject("vc");

                    JSONObject issuerObject = jsonObject.getJSONObject("issuer");
                    String idKey = "id";
                    String issuerId = issuerObject.has(idKey) ? issuerObject.getString(idKey) : "";
                    String tenantIdKey = "tenantId";
                    String tenantId = issuerObject.has(tenantIdKey) ? issuerObject.getString(tenantIdKey) : "";
                    String communityKey = "communityId";
                    String communityId = issuerObject.has(communityKey) ? issuerObject.getString(communityKey) : "";

                    JSONArray jsonArray = jsonObject.getJSONArray("type");
                    String vcType = getVcType(jsonArray);

                    List < JSONObject > docJsonList = BIDUtil.convertArrayToList(docJsonArray);

                    // anyMatch stops at the first stored document the callback accepts.
                    alreadyExist = docJsonList.stream().anyMatch(new AccountMatchCallback(issuerId, tenantId, communityId, vcType));

                }
            } catch (Exception ignore) {
                return alreadyExist;
            }
        }

        return alreadyExist;
    }

    /**
     * One-button error dialog titled with the generic error label; the dismiss listener receives
     * the dialog itself so it can close it.
     */
    public final void showError(String errorMessage) {
        ErrorDialog errorDialog1 = new ErrorDialog(this);
        errorDialog1.showErrorWithButton(null, getString(R.string.label_error), errorMessage, getString(R.string.label_ok), new DismissActionListener(this, errorDialog1, 5));
    }

}
