/*
 * Shows the Live ID introduction screen with branded colors and fonts, and starts
 * LiveIDScanningActivity once camera permission is held. Tapping Next either launches the scanner
 * at once or first requests the camera permission. onRequestPermissionsResult then launches the
 * scanner or shows an error dialog. The scanner's result reaches ActivityEnrollmentCallback
 * through resultLauncher. Cancel and the back arrow both leave through onBackPressed, which adds
 * the back animation.
 */
package com.ixdevik.kernel.ui.liveid;

import theme.ThemeApplier;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.BaseActivity;
import app.callbacks.ActivityEnrollmentCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.ActivityDismissListener;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;

import branding.BrandingConfig;

public class LiveIDInformationActivity extends BaseActivity implements View.OnClickListener {

    public static final int defaultFlag = 0;
    /**
     * The camera is the only permission needed. The same array is checked in onClick and requested
     * when it is missing.
     */
    public final String[] requiredPermissions = new String[]{Manifest.permission.CAMERA};
    public AppCompatTextView stepOneText, stepTwoText, stepThreeText, stepFourText, stepFiveText;
    public AppCompatTextView headerText, pleaseWaitText;
    public AppCompatButton nextButton, cancelButton;

    /**
     * Registered as a field initializer because AndroidX requires result callers to be registered
     * before the activity reaches STARTED. Registering later, such as in onClick, would throw.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityEnrollmentCallback(this, 7));

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The permission is checked on every tap, so a user who granted camera access earlier goes
        // straight to scanning.
        if (viewId == R.id.btn_next) {
            if (!PermissionUtils.hasPermissions(requiredPermissions, this)) {
                // No launch happens here. The grant result arrives in onRequestPermissionsResult,
                // which starts the scanner itself.
                requestPermissions(requiredPermissions, 1022);
            } else {
                Intent intent = new Intent(this, LiveIDScanningActivity.class);
                resultLauncher.launch(intent);
            }
        } else if (viewId == R.id.btn_cancel || viewId == R.id.img_back) {
            // The back arrow and cancel share this path, so both get the back animation from the
            // override below.
            onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animateForward();
        // Every findViewById call below depends on this layout being set first. Before it is set,
        // they return null.
        setContentView(R.layout.activity_liveid_info);

        ((ConstraintLayout) findViewById(R.id.layout_parent)).setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        AppCompatImageView backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(this);

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_live_id));


        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));


        // Each step line gets its colors from ThemeApplier and the regular brand font from assets.
        // Typeface.createFromAsset runs again for every view styled this way.
        stepOneText = findViewById(R.id.tv_step1);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, stepOneText);
        stepOneText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        stepTwoText = findViewById(R.id.tv_step2);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, stepTwoText);
        stepTwoText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        stepThreeText = findViewById(R.id.tv_step3);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, stepThreeText);
        stepThreeText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        stepFourText = findViewById(R.id.tv_step4);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, stepFourText);
        stepFourText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        stepFiveText = findViewById(R.id.tv_step5);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, stepFiveText);
        stepFiveText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        cancelButton.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
        cancelButton.setOnClickListener(this);

        nextButton = findViewById(R.id.btn_next);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), nextButton);
        android.support.v4.media.a_2.j(BrandingConfig.instance.colors, nextButton);
        nextButton.setOnClickListener(this);

        ((ConstraintLayout) findViewById(R.id.layout_progress_liveid)).setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        // The progress overlay is styled along with the rest of the screen. Its text uses the same
        // theme and font, and its spinner is tinted with the primary1 color.
        pleaseWaitText = findViewById(R.id.txt_please_wait_liveid);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        ((ProgressBar) findViewById(R.id.progress_bar_liveid))
                .setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When permission is granted, the scanner launches directly without a second tap on Next.
        // Otherwise an ErrorDialog shows the camera permission alert string with an empty title,
        // and an ActivityDismissListener is attached to it.
        if (PermissionUtils.allGranted(grantResults)) {
            Intent intent = new Intent(this, LiveIDScanningActivity.class);
            resultLauncher.launch(intent);
        } else {
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.showError(null, "", getString(R.string.label_liveid_camera_permission_alert),
                    new ActivityDismissListener(this, errorDialog, 3));

        }
    }

    @Override
    public final void onBackPressed() {
        // Cancel and the back arrow also end up here, so every exit path plays animateBack after
        // the default back handling.
        super.onBackPressed();
        animateBack();
    }
}
