/*
 * Shows the instructions for restoring a wallet with LiveID and then runs the restore. onCreate
 * styles the texts, progress bar and buttons from BrandingConfig. startRestore swaps the
 * instructions for a progress view and calls the SDK restore with the tenant from getTenant;
 * hideProgress reverses that swap. onRequestPermissionsResult starts the restore only when every
 * result is granted and shows a camera-permission error otherwise. onBackPressed is blocked while
 * the progress bar is visible.
 */
package com.ixdevik.kernel.ui.restore.viaLiveID;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import app.push.BaseActivity;
import app.push.TenantConfig;

import branding.BrandingConfig;

import app.callbacks.CallbackAdapter3;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionDismissListener;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;

import dialogs.DialogActionListener;

import navigation.ActivityClickListener;

import resources.ResourceHelper;

import ssn.SsnFieldClickListener;

public class RestoreWalletWithLiveIDInfo extends BaseActivity {

    /**
     * Restore wallet using LiveId UI.
     */
    public ProgressBar progressBar;
    public AppCompatImageView imgBack;
    public AppCompatTextView headerText, instructionsText, instructionPointsText, pleaseWaitText;
    public AppCompatButton continueButton;

    /**
     * A one-entry array holding the camera permission, in the String[] form that permission
     * requests take.
     */
    public static final String[] cameraPermissions = new String[]{android.Manifest.permission.CAMERA};


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_wallet_with_liveid_info);

        imgBack = (AppCompatImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new ActivityClickListener(this, 4));

        headerText = (AppCompatTextView) findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_restore_acc));
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        instructionsText = (AppCompatTextView) findViewById(R.id.txt_instructions);
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), instructionsText);
        instructionsText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        instructionPointsText = (AppCompatTextView) findViewById(R.id.txt_instruction_points);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), instructionPointsText);
        instructionPointsText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        ConstraintLayout layoutRestoreWithLiveIDSelfie = (ConstraintLayout) findViewById(R.id.layout_restore_with_liveid_selfie);
        layoutRestoreWithLiveIDSelfie.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        pleaseWaitText = (AppCompatTextView) findViewById(R.id.txt_please_wait_restore_with_liveid_selfie);
        pleaseWaitText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_restore_with_liveid_selfie);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));

        continueButton = (AppCompatButton) findViewById(R.id.btn_continue_restore_with_liveid_selfie);
        android.support.v4.media.a_2.j(BrandingConfig.instance.colors, continueButton);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), continueButton);
        continueButton.setOnClickListener(new SsnFieldClickListener(this, 5));
    }

    /**
     * @return BIDTenant returns a {@link BIDTenant} for the Tenant, either the default tenant or the application's
     * tenant.
     */
    public final BIDTenant getTenant() {
        // When useDefaultTenant is set, the preset TenantConfig.tenant is returned; otherwise a
        // new BIDTenant is built on each call from the application tenant's tag, community and
        // API.
        if (MainApplication.useDefaultTenant) {
            return TenantConfig.tenant;
        } else {
            return new BIDTenant(MainApplication.instance.tenant.getTag(), MainApplication.instance.tenant.getCommunity(),
                    MainApplication.instance.tenant.getApi());
        }
    }

    /**
     * Shows the progress UI and starts restoring the wallet with LiveID to verify the user's identity.
     */
    public final void startRestore() {
        // Making the progress bar visible also turns off back navigation, because onBackPressed
        // checks that bar's visibility.
        progressBar.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        instructionsText.setVisibility(View.GONE);
        instructionPointsText.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);

        // getTenant is called twice here, so in the non-default case two separate BIDTenant
        // objects are built, and the DNS comes from one and the community from the other.
        BlockIDSDK.getInstance().restoreWalletWithLiveID(this, getTenant().getDns(),
                getTenant().getCommunity(), new CallbackAdapter3(this, 11));


    }

    /**
     * Reverses each visibility change that startRestore makes, bringing back the instruction
     * screen and the back and continue controls.
     */
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        pleaseWaitText.setVisibility(View.GONE);
        imgBack.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        instructionsText.setVisibility(View.VISIBLE);
        instructionPointsText.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onBackPressed() {
        // Back works only while the progress bar is GONE, meaning before startRestore or after
        // hideProgress; animateBack runs after the superclass handles the press.
        if (progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            animateBack();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not compared, so any permission result delivered to this activity is
        // judged by grantResults alone.
        if (PermissionUtils.allGranted(grantResults)) {
            // Permissions have been  granted.
            startRestore();
        } else {
            // On denial, the error dialog shows with no icon or title, only the camera-permission
            // message, and the dialog itself is handed to the listener.
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.showError(null, null, getString(R.string.label_document_camera_permission_alert),
                    new DialogActionListener(this, errorDialog, 3));
        }
    }

    /**
     * Builds an error dialog with the alert icon, an offline title and a connection-check message,
     * and passes the dialog to its dismiss listener.
     */
    public final void showOfflineDialog() {
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showError(ResourceHelper.getDrawable(this, R.drawable.ic_alert), getString(R.string.label_your_are_offline),
                getString(R.string.label_please_check_your_internet_connection), new ActionDismissListener(this, errorDialog, 4));
    }
}
