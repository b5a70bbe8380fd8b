/*
 * Waiting screen for a data transfer. onCreate reads the launch intent: a VIEW intent flagged as
 * received from BID finishes this screen and restarts the launcher in a fresh task, while any
 * other VIEW intent keeps its complete flag and is then emptied. It then shows the branded waiting
 * layout and either runs showTransferSuccess at once, when the app is not active, or posts
 * TaskRunnable for 2000 ms later. showTransferSuccess resets the SDK, shows a success dialog and
 * schedules DelayedDismissRunnable on it.
 */
package com.ixdevik.kernel.ui.dataTransfer;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import app.push.BaseActivity;
import branding.BrandingConfig;
import app.callbacks.DelayedDismissRunnable;
import app.callbacks.TaskRunnable;

import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.SuccessDialog;

import resources.ResourceHelper;

public class BIDToVIDDataTransferActivity extends BaseActivity {

    /**
     * Zero, passed to setFlags to clear every flag on a consumed intent;
     * VIDToBIDDataTransferActivity reuses it.
     */
    public static final int NO_RESULT_CODE = 0;

    public ProgressBar progressBar;
    /**
     * complete keeps the launch intent's complete flag for showTransferSuccess; transferring is
     * set true in onCreate and makes onBackPressed ignore back while it stays true.
     */
    public boolean complete, transferring;

    public Intent intent;
    public AppCompatImageView logoImage;
    public AppCompatTextView txtFetchingData;
    public AppCompatTextView txtAppClose;
    public AppCompatTextView tvPleaseWait;
    public AppCompatTextView txtVersion;
    public AppCompatTextView txtBuildNumber;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // Stays false for any launch that is not a VIEW intent, so the success path then does
        // nothing.
        boolean isComplete = false;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            isComplete = getIntent().hasExtra("complete") && getIntent().getBooleanExtra("complete", false);
            if (getIntent().hasExtra("K_REQUEST_RECEIVED_FROM_BID")
                    && getIntent().getBooleanExtra("K_REQUEST_RECEIVED_FROM_BID", false))
            {
                // onCreate carries on after finish, so the layout is still built; finishAffinity
                // closes the activities below this one with the same affinity, and forcing
                // isComplete false keeps showTransferSuccess from resetting the SDK.
                finish();
                Intent homeActivityIntent = new Intent(this,
                        LauncherActivity.class);

                homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // don't push view on top of stack
                homeActivityIntent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeActivityIntent);
                finishAffinity();
                isComplete = false;
            }
            else {
                // The field is the activity's own intent, so emptying action, data, extras and
                // flags means later getIntent calls see no VIEW action or complete extra.
                this.intent.setAction(null);
                this.intent.setData(null);
                this.intent.replaceExtras(new Bundle());
                this.intent.setFlags(NO_RESULT_CODE);
            }
        }
        complete = isComplete;
        setContentView(R.layout.activity_data_transfer_bid_to_vid);

        transferring = true;

        ConstraintLayout container = findViewById(R.id.progress_scr_data_transfer);
        // Color.parseColor throws IllegalArgumentException if a branding colour string is
        // malformed, which would end onCreate.
        container.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        logoImage = findViewById(R.id.img_logo);

        txtFetchingData = findViewById(R.id.txt_fetching_data);
        txtFetchingData.setText(getString(R.string.label_data_transfer_is_in_progress));

        txtAppClose = findViewById(R.id.txt_app_close);
        txtAppClose.setText(R.string.label_dont_close_the_app);

        tvPleaseWait = findViewById(R.id.tv_please_wait);
        tvPleaseWait.setText(R.string.label_initiating_transfer_please_wait);
        tvPleaseWait.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));

        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular());
        tvPleaseWait.setTypeface(regularTypeface);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_launch);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));

        txtVersion = findViewById(R.id.txt_ver_number);
        txtVersion.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        String versionNumber = getResources().getString(R.string.app_version)
                + " " + MainApplication.getDeviceCodeSuffix();
        txtVersion.setText(versionNumber);
        Typeface verLabelFont = Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular());
        txtVersion.setTypeface(verLabelFont);

        txtBuildNumber = findViewById(R.id.txt_build_number);
        txtBuildNumber.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        String buildNumber = "(" + getResources().getString(R.string.app_build)
                + " " + MainApplication.getDeviceCodePrefix() + ")";
        txtBuildNumber.setText(buildNumber);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), txtBuildNumber);

        // Start in the waiting state: transfer messages hidden; logo, prompt, spinner and version
        // lines visible.
        txtFetchingData.setVisibility(View.GONE);
        txtAppClose.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
        tvPleaseWait.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        txtVersion.setVisibility(View.VISIBLE);
        txtBuildNumber.setVisibility(View.VISIBLE);

        // Exactly one branch runs since the second test is the negation of the first; the Handler
        // is bound to the thread running onCreate, so TaskRunnable runs there after 2000 ms.
        if(!MainApplication.isAppActive) { //if App is Closed
            showTransferSuccess(this.complete);
        } else if (MainApplication.isAppActive) { //if App is Opened
            new Handler().postDelayed(new TaskRunnable(this, 9 ) , 2000);
        }
    }


    @Override
    public final void onBackPressed() {
        // When transferring is false, default back handling runs first and then
        // resetAndShowUnregistered receives the back-press log message; otherwise the press is
        // swallowed.
        if (!transferring) {
            super.onBackPressed();
            String logMessage = ResetSDKMessages.BACK_PRESS_DURING_DATA_TRANSFER_FROM_BLOCKID_TO_VERIZONID.getMessage();
            resetAndShowUnregistered(logMessage);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        getIntent();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Does nothing when isComplete is false. Otherwise the SDK reset comes before the success
     * dialog is built and shown, and DelayedDismissRunnable, holding this activity and the dialog,
     * is posted for 2000 ms later.
     */
    public final void showTransferSuccess(boolean isComplete) {

        if(isComplete) {
            txtFetchingData.setText(R.string.label_resetting_data_please_wait);

            // reset the SDK
            MainApplication.resetSdk(ResetSDKMessages.RESET_APP_AFTER_ACKNOWLEDGEMENT_FROM_BLOCKID.getMessage());

            //show transfer success dialog
            Drawable iconSuccess = ResourceHelper.getDrawable(this, 2131231013);
            Dialog transferSuccessDialog = new SuccessDialog(this,
                    iconSuccess,
                    this.getString(R.string.label_transfer_successful),
                    this.getString(R.string.label_please_use_blockid_for_authentication));

            transferSuccessDialog.show();

            // follow up after 2 seconds
            new Handler().postDelayed(new DelayedDismissRunnable(this, transferSuccessDialog, 5) , 2000);

            return;
        }
    }
}
