/*
 * Introduces the driver's-license scan: onCreate styles the header, info text and Next button from
 * the branding config, and wires the back image and Next button to onClick. Next checks the camera
 * permission and either requests it or opens the document scanner for the DL type. The permission
 * result either starts that scan or shows an error dialog. Every exit path finishes this activity
 * and plays a transition.
 */
package com.ixdevik.kernel.ui.enrolldl;

import theme.ThemeApplier;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.BaseActivity;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerType;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActivityDismissListener;
import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import branding.BrandingConfig;

public class DLInformationActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatTextView titleView, infoView;
    public AppCompatButton nextButton;
    /**
     * The same array is used for the check and for the request, so both cover exactly the camera
     * permission.
     */
    public final String[] cameraPermissions = {Manifest.permission.CAMERA};
    public static final int DEFAULT_FLAG = 0;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The activity registers itself as listener only on the Next button and the back image, so
        // any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_next_dl_info:
                if (!PermissionUtils.hasPermissions(cameraPermissions, this)) {
                    // The scan is not started here; the answer comes back through
                    // onRequestPermissionsResult, which starts it once permission is granted.
                    requestPermissions(cameraPermissions, 1011);
                } else
                    launchDocumentScan();
                break;
            case R.id.img_back:
                finish();
                animateBack();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dl_info);

        ConstraintLayout layoutParent = findViewById(R.id.layout_parent);
        // Color.parseColor throws IllegalArgumentException if the branding value is not a colour
        // string it can parse.
        layoutParent.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        titleView = findViewById(R.id.txt_header);
        titleView.setText(getString(R.string.label_drivers_license));
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), titleView);
        titleView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        AppCompatImageView backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        infoView = findViewById(R.id.txt_dl_info);
        ThemeApplier.applyTheme(BrandingConfig.instance.colors, infoView);
        // The font path from the branding config is loaded from the app's assets, so it must name
        // an existing asset file.
        infoView.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        nextButton = findViewById(R.id.btn_next_dl_info);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), nextButton);
        android.support.v4.media.a_2.j(BrandingConfig.instance.colors, nextButton);
        nextButton.setBackgroundResource(2131230871);
        nextButton.setOnClickListener(this);
    }

    @Override
    public final void onBackPressed() {

        // This follows the same finish-then-animateBack exit as the back image.
        super.onBackPressed();
        finish();
        animateBack();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.allGranted(grantResults))
            launchDocumentScan();
        else {
            ErrorDialog alert = new ErrorDialog(this);
            // On denial the user sees the camera-permission message instead of the scanner, and
            // the dismiss listener is bound to this activity and the dialog.
            alert.showError(null, "", getString(R.string.label_document_camera_permission_alert),
                    new ActivityDismissListener(this, alert, 1));
        }
    }

    public final void launchDocumentScan() {

        Intent intent = new Intent(this, DocumentScanActivity.class);
        // The driver's-license scanner type is passed under the key K_DOC_TYPE to
        // DocumentScanActivity.
        intent.putExtra("K_DOC_TYPE", DocumentScannerType.DL.getValue());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back in the scanner does not
        // return here.
        finish();
        animateForward();
    }
}
