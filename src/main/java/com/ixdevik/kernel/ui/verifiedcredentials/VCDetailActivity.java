/*
 * Shows one stored verified credential read from the "K_VC_DATA" extra, and offers a delete
 * confirmation unless it was opened for a presentation. onCreate parses the JSON into fields and
 * the details map before looking up any views, and the later view setup reads those fields, so
 * that order must hold. Parsing stops at the first missing required key, but view setup still runs
 * with whatever was set. The expiry flag only ever switches on the expired badge; it never hides
 * it.
 */
package com.ixdevik.kernel.ui.verifiedcredentials;

import theme.ThemeApplier;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listeners.DialogButtonClickListener;
import app.push.BaseActivity;
import com.bumptech.glide.Glide;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.ErrorDialog;
import app.dialogs.ActivityDismissListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import vcdetails.DetailsAdapter;
import branding.BrandingConfig;

public class VCDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    public ConstraintLayout childLayout;

    public ProgressBar progressBar;

    public AppCompatTextView waitText;

    public AppCompatTextView vcTypeText;

    public AppCompatButton expiryButton;

    public AppCompatTextView issuedToText;

    public AppCompatTextView companyNameText;

    public AppCompatTextView issuedOnText;

    public AppCompatTextView issueDateText;

    public RecyclerView detailsRecycler;

    public LinkedHashMap < String, String > details = new LinkedHashMap < > ();

    public String vcJson;

    public String vcType;

    public String companyName;

    public String logoUrl;

    public String issueDate;

    /**
     * Stays false unless expirationDate is present, parses, and lies before the current date.
     */
    public boolean expired;

    public AppCompatImageView deleteIcon;

    public AppCompatImageView logoView;

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            // finish() comes first, then animateBack, matching the order used on back press.
            finish();
            animateBack();
        } else if (id == R.id.img_delete) {
            // The icon stops taking clicks once a dialog is open, so repeated taps do not stack
            // dialogs.
            deleteIcon.setClickable(false);
            ErrorDialog deleteDialog = new ErrorDialog(this);
            // Two-button confirmation: the delete label goes to the click listener and the cancel
            // label to the dismiss listener, and both hold the dialog.
            deleteDialog.showFullError(null, getString(R.string.label_delete_vc), getString(R.string.label_delete_vc_message), getString(R.string.label_delete), getString(R.string.label_cancel), new DialogButtonClickListener(this, deleteDialog, 1), new ActivityDismissListener(this, deleteDialog, 9));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The forward transition is started before the layout is set.
        animateForward();
        setContentView(R.layout.activity_vc_details);

        vcJson = getIntent().hasExtra("K_VC_DATA") ? getIntent().getStringExtra("K_VC_DATA") : null;
        try {
            JSONObject vcJsonObject = new JSONObject(vcJson);
            // getString, followed by a reparse, accepts "vc" stored either as a nested object or
            // as JSON-encoded text.
            JSONObject vcObject = new JSONObject(vcJsonObject.getString("vc"));

            JSONObject subjectObject = vcObject.getJSONObject("credentialSubject");

            JSONObject issuerObject = vcObject.getJSONObject("issuer");
            String logoKey = "logo";
            if (issuerObject.has(logoKey)) {
                logoKey = "logo";
                if (!TextUtils.isEmpty(logoKey)) {
                    logoUrl = issuerObject.getString(logoKey);
                }
            }

            String expiryKey = "expirationDate";
            if (vcObject.has(expiryKey)) {
                String expiryDate = vcObject.getString(expiryKey);
                try {
                    if (!TextUtils.isEmpty(expiryDate)) {
                        // parse reads only the leading yyyy-MM-dd, so a full timestamp also works.
                        // The date resolves to local midnight, so a credential counts as expired
                        // from the start of its expiry day: with expiry day D and the current time
                        // at D 09:00, the current time is after midnight of D, so expired is true.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        expired = BIDUtil.getCurrentDate().after(sdf.parse(expiryDate));
                    }
                } catch (Exception ignore) {
                    expired = false;
                }
            }

            Iterator < String > keys = subjectObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = subjectObject.getString(key);
                details.put(key, value);
            }

            // The company name is taken from the copied subject map rather than from the JSON
            // directly, so it is null when the subject has no companyName.
            companyName = details.get("companyName");
            String issuedDate = vcObject.getString("issuanceDate");
            String dateString = null;
            try {
                // This also parses only the date prefix and reformats it with the same pattern, so
                // issueDate is the leading yyyy-MM-dd of issuanceDate, or null if parsing fails.
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = inputFormat.parse(issuedDate);
                DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                dateString = outputFormat.format(Objects.requireNonNull(date).getTime());
            } catch (Exception ignore) {
            }
            issueDate = dateString;
            // The top-level vcType key is the one AddVCActivity adds before registering; a missing
            // issuanceDate throws first, so this line is skipped.
            vcType = vcJsonObject.getString("vcType");
        } catch (JSONException ignore) {

        }

        childLayout = findViewById(R.id.layout_child_vc_detail);
        childLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        progressBar = findViewById(R.id.progress_bar_vc_detail);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));

        waitText = findViewById(R.id.txt_please_wait_vc_detail);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, waitText);
        waitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        AppCompatImageView backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        deleteIcon = findViewById(R.id.img_delete);
        deleteIcon.setOnClickListener(this);

        // Delete is hidden only when the presentation flag is present and true.
        boolean isVCPresentation = getIntent().hasExtra("is_for_vc_presentation") && getIntent().getBooleanExtra("is_for_vc_presentation", false);
        if (isVCPresentation) {
            deleteIcon.setVisibility(View.GONE);
        } else {
            deleteIcon.setVisibility(View.VISIBLE);
        }

        vcTypeText = findViewById(R.id.txt_vc_type);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), vcTypeText);
        vcTypeText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        vcTypeText.setText(vcType);

        expiryButton = findViewById(R.id.btn_vc_expiry_status);
        expiryButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        expiryButton.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary1()));

        // The badge is only made visible here; when the credential has not expired, the button
        // keeps its layout visibility.
        if (expired) {
            expiryButton.setVisibility(View.VISIBLE);
            expiryButton.setText(getString(R.string.label_expired));
        }

        issuedToText = findViewById(R.id.txt_issued_to);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), issuedToText);
        issuedToText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        // This row shows the "issued by" label, with the company name beside it.
        issuedToText.setText(getResources().getString(R.string.label_issued_by));

        companyNameText = findViewById(R.id.txt_company_name_val);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), companyNameText);
        companyNameText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        // A null or empty company name becomes "".
        companyNameText.setText(TextUtils.isEmpty(companyName) ? "" : companyName);

        issuedOnText = findViewById(R.id.txt_issued_on);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), issuedOnText);
        issuedOnText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        issuedOnText.setText(getResources().getString(R.string.label_issued_on));

        issueDateText = findViewById(R.id.txt_date_of_issue);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), issueDateText);
        issueDateText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        issueDateText.setText(issueDate);

        logoView = findViewById(R.id.img_vc_detail_logo);

        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(VCDetailActivity.this).load(logoUrl).centerCrop().into(logoView);
        }

        detailsRecycler = findViewById(R.id.rv_vc_details);
        DetailsAdapter adapter = new DetailsAdapter(this, details);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // Auto-measure sizes the list to its rows, and with nested scrolling off, scroll gestures
        // go to the enclosing views.
        layoutManager.setAutoMeasureEnabled(true);
        detailsRecycler.setLayoutManager(layoutManager);
        detailsRecycler.setNestedScrollingEnabled(false);
        detailsRecycler.setItemAnimator(new DefaultItemAnimator());
        detailsRecycler.setAdapter(adapter);
    }

}
