/*
 * Shows passport-capture instructions in two sections, one for the bio data page and one for the
 * e-passport chip, styled with branding colors and fonts, and then hands off to the document
 * scanner. onCreate looks up every view, applies the branding and builds the shared
 * headerGradient, so it must run before any click reaches onClick. onClick works like an
 * accordion: opening one section hides the other, and the headers swap between headerGradient and
 * a static drawable while their arrows rotate. On devices without an NFC adapter the chip section
 * is hidden. The next button starts the scan with the passport document type and an NFC flag.
 */
package com.ixdevik.kernel.ui.passport;

import theme.ThemeApplier;
import app.push.BaseActivity;
import resources.ResourceHelper;
import branding.BrandingConfig;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.support.v4.media.a_2;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerType;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;

public class PassportInformationActivity extends BaseActivity implements View.OnClickListener {
    public AppCompatTextView stepOneText;
    public AppCompatTextView stepTwoText;
    public AppCompatTextView stepThreeText;
    public AppCompatTextView headerText;
    public AppCompatTextView stepFourText;
    public AppCompatTextView stepFiveText;
    public AppCompatTextView numberOneText;
    public AppCompatTextView numberTwoText;
    public AppCompatTextView bioDataTitleText;
    public AppCompatTextView ePassportChipTitleText;
    public AppCompatTextView optionalText;
    public AppCompatTextView readThroughText;
    public AppCompatTextView ePassportChipStepText;
    public ConstraintLayout bioDataHeader;
    public ConstraintLayout ePassportChipHeader;
    public ConstraintLayout bioDataContainer;
    public ConstraintLayout ePassportChipContainer;
    public AppCompatButton cancelButton;
    public AppCompatButton nextButton;
    public AppCompatImageView arrowPassportBio;
    public AppCompatImageView arrowEPassportChip;
    /**
     * Built once in onCreate. The same instance is set on whichever header is currently expanded,
     * so it is shared rather than recreated on each switch.
     */
    public GradientDrawable headerGradient;

    @Override
    public void onClick(View v) {
        // Every clickable view registers this activity as its listener in onCreate, so one
        // dispatch on the view id covers all of them.
        int id = v.getId();
        if (id == R.id.btn_next) {
            Intent docScanActivity = new Intent(PassportInformationActivity.this, DocumentScanActivity.class);
            // NFC presence is checked again here rather than cached from onCreate.
            // getDefaultAdapter returns null when the device has no NFC adapter, so the extra
            // tells the scan screen whether chip reading is possible.
            NfcManager nfcManager = (NfcManager) getSystemService(NFC_SERVICE);
            docScanActivity.putExtra("K_DEVICE_HAS_NFC", nfcManager.getDefaultAdapter() != null);
            docScanActivity.putExtra("K_DOC_TYPE", DocumentScannerType.PPT.getValue());
            startActivity(docScanActivity);
            // Finishing removes this screen from the back stack, so pressing back in the scan
            // screen does not return here.
            finish();
            animateForward();
        } else if (id == R.id.btn_cancel) {
            onBackPressed();
        } else if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.constraint_pp_bio_data_header) {
            // Tapping the header of the section already shown does nothing, so this handler only
            // switches sections and never collapses the open one.
            if (bioDataContainer.getVisibility() != View.VISIBLE) {
                bioDataContainer.setVisibility(View.VISIBLE);
                // createContentBackground returns a new drawable on each call, so the container
                // gets a fresh background each time it opens.
                bioDataContainer.setBackground(createContentBackground());
                ePassportChipContainer.setVisibility(View.GONE);
                bioDataHeader.setBackground(headerGradient);
                ePassportChipHeader.setBackground(ResourceHelper.getDrawable(this, R.drawable.passport_info_background));
                // A rotation of 180 flips the arrow of the expanded section, and 0 restores the
                // collapsed arrow.
                arrowPassportBio.setRotation(180);
                arrowEPassportChip.setRotation(0);
            }
        } else if (id == R.id.constraint_e_passport_chip_header) {
            // This mirrors the bio data branch: the same guard applies, with the roles of the two
            // sections swapped.
            if (ePassportChipContainer.getVisibility() != View.VISIBLE) {
                bioDataContainer.setVisibility(View.GONE);
                ePassportChipContainer.setVisibility(View.VISIBLE);
                ePassportChipContainer.setBackground(createContentBackground());
                bioDataHeader.setBackground(ResourceHelper.getDrawable(this, R.drawable.passport_info_background));
                ePassportChipHeader.setBackground(headerGradient);
                arrowPassportBio.setRotation(0);
                arrowEPassportChip.setRotation(180);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, otherwise those lookups
        // would find no views.
        setContentView(R.layout.activity_passport_info);

        ConstraintLayout constraintParent = findViewById(R.id.layout_parent);
        // Branding colors are strings. Color.parseColor throws IllegalArgumentException if a value
        // cannot be parsed, which would stop onCreate.
        constraintParent.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        AppCompatImageView backImageView = findViewById(R.id.img_back);
        backImageView.setOnClickListener(this);

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_passport));
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        readThroughText = findViewById(R.id.txt_read_through);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), readThroughText);
        readThroughText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        numberOneText = findViewById(R.id.txt_one);
        numberOneText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), numberOneText);
        // The section numbers are set in code, not taken from string resources.
        numberOneText.setText("1");

        numberTwoText = findViewById(R.id.txt_two);
        numberTwoText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), numberTwoText);
        numberTwoText.setText("2");

        bioDataTitleText = findViewById(R.id.txt_title_bio_data);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, bioDataTitleText);
        // The bold font is loaded from the asset path that the branding config supplies.
        bioDataTitleText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getBold()));

        ePassportChipTitleText = findViewById(R.id.txt_title_e_passport_chip);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, ePassportChipTitleText);
        ePassportChipTitleText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getBold()));

        optionalText = findViewById(R.id.txt_optional);
        optionalText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getWarmGrey()));
        optionalText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        bioDataHeader = findViewById(R.id.constraint_pp_bio_data_header);
        bioDataHeader.setOnClickListener(this);

        bioDataContainer = findViewById(R.id.constraint_pp_bio);

        ePassportChipHeader = findViewById(R.id.constraint_e_passport_chip_header);
        ePassportChipHeader.setOnClickListener(this);

        ePassportChipContainer = findViewById(R.id.constraint_e_passport_chip);

        arrowPassportBio = findViewById(R.id.img_arrow_passport_bio);
        arrowEPassportChip = findViewById(R.id.img_arrow_e_passport_chip);

        stepOneText = findViewById(R.id.tv_step1);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, stepOneText);
        stepOneText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        stepTwoText = findViewById(R.id.tv_step2);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, stepTwoText);
        stepTwoText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        stepThreeText = findViewById(R.id.tv_step3);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, stepThreeText);
        stepThreeText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        stepFourText = findViewById(R.id.tv_step4);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, stepFourText);
        stepFourText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        stepFiveText = findViewById(R.id.tv_step5);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, stepFiveText);
        stepFiveText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        ePassportChipStepText = findViewById(R.id.txt_e_passport_chip_step);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, ePassportChipStepText);
        ePassportChipStepText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        cancelButton.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
        cancelButton.setOnClickListener(this);

        nextButton = findViewById(R.id.btn_next);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), nextButton);
        a_2.j(BrandingConfig.instance.colors, nextButton);
        nextButton.setOnClickListener(this);

        // When there is no adapter, the chip header is hidden as well as its content, so the user
        // cannot tap it to expand an empty section.
        NfcManager nfcManager = (NfcManager) getSystemService(NFC_SERVICE);
        boolean hasNfc = nfcManager.getDefaultAdapter() != null;
        if (!hasNfc) {
            ePassportChipContainer.setVisibility(View.GONE);
            ePassportChipHeader.setVisibility(View.GONE);
        }

        // This is a radial gradient from white to whiteTwo. The TOP_BOTTOM orientation is passed
        // to the constructor, but the gradient type is then set to radial.
        int[] colors = {Color.parseColor(BrandingConfig.instance.colors.getWhite()), Color.parseColor(BrandingConfig.instance.colors.getWhiteTwo())};
        headerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        headerGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        float radius = getResources().getDimension(com.ixdevik.blockid.sdk.R.dimen.dimen_6dp);
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. Only the top corners are rounded here, while
        // createContentBackground rounds only the bottom ones, so a header and its content
        // together form one card rounded at all four corners.
        headerGradient.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        // The bio data section starts as the expanded one, matching the styling that onClick
        // applies when that header is chosen.
        bioDataHeader.setBackground(headerGradient);
        bioDataContainer.setBackground(createContentBackground());
    }

    /**
     * Builds a content background from white to whiteThree with only the bottom corners rounded,
     * using 6dp as in the header. The local variable shadows the field of the same name and leaves
     * the field unchanged.
     */
    public final GradientDrawable createContentBackground() {
        int[] colors = {Color.parseColor(BrandingConfig.instance.colors.getWhite()), Color.parseColor(BrandingConfig.instance.colors.getWhiteThree())};
        GradientDrawable headerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        headerGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        float cornerRadiusDefault = getResources().getDimension(com.ixdevik.blockid.sdk.R.dimen.dimen_6dp);
        headerGradient.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadiusDefault, cornerRadiusDefault, cornerRadiusDefault, cornerRadiusDefault});
        return headerGradient;
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        animateBack();
    }
}
