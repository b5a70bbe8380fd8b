/*
 * Shows the second instruction page of QR restore, about the new device, and launches
 * ScanWalletContentActivity for a result. Its result callback turns the scanner's outcome into a
 * result for RestoreInfoPartOneActivity. Success forwards the QR restore string. Cancel outcomes
 * are reported as RESULT_CANCELED with an empty Intent and close the screen, except offline, which
 * keeps it open. Back returns RESULT_OK with no data, and the previous screen reads that as a
 * try-again case rather than as a cancel.
 */
package com.ixdevik.kernel.ui.restore.viaQR;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.Constants;
import com.ixdevik.kernel.utils.DataHelper;
import com.ixdevik.kernel.utils.RestoreErrorCodes;

import eventlog.EventLogger;
import app.push.BaseActivity;
import branding.BrandingConfig;

public class RestoreInfoPartTwoActivity extends BaseActivity {

  public static final int DEFAULT_CODE = 0;

  public AppCompatTextView headerText;

  public AppCompatTextView onNewDeviceText;

  public AppCompatTextView instructionText;

  public AppCompatButton continueButton;

  public AppCompatImageView closeImage;

  /**
   * Registered at field level so the launcher exists before the activity starts, as the Activity
   * Result API requires.
   */
  public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

    if (result.getResultCode() == RESULT_OK) {
      Intent data = new Intent();
      // RESULT_OK is always forwarded, even without the restore string. The extra is copied only
      // when present, and PartOne decides whether the result is usable.
      if (result.getData() != null && result.getData().getStringExtra(Constants.QR_RESTORE_DATA) != null) {
        data.putExtra(Constants.QR_RESTORE_DATA, result.getData().getStringExtra(Constants.QR_RESTORE_DATA));
      }
      setResult(RESULT_OK, data);
      finish();
      animateBack();
    } else if (result.getResultCode() == RESULT_CANCELED) {
      // A null data Intent comes from the scanner's plain back press, because an activity's result
      // defaults to RESULT_CANCELED with no data.
      if (result.getData() == null) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        animateBack();
      } else if (RestoreErrorCodes.CANCEL_REQUEST.code.equals(result.getData().getStringExtra(Constants.RESTORE_ERROR_CODE))) {
        // Error codes are not forwarded: each closing cancel path sends an empty Intent, so
        // PartOne sees a null code and takes its generic close branch.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        animateBack();
      } else if (RestoreErrorCodes.OFFLINE.code.equals(result.getData().getStringExtra(Constants.RESTORE_ERROR_CODE))) {
        // Offline: stay on this screen so the user can try again
      } else {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        animateBack();
      }

    }
  });

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_restore_info_part_two);

    AppCompatImageView imgBack = findViewById(R.id.img_back);
    // Routes through onBackPressed so the arrow also returns RESULT_OK instead of simply
    // finishing.
    imgBack.setOnClickListener(v -> onBackPressed());

    closeImage = findViewById(R.id.img_close);
    closeImage.setVisibility(View.VISIBLE);
    // Closes without setting a result, so PartOne's callback receives RESULT_CANCELED with no data
    // and does nothing; DataHelper is cleared here instead.
    closeImage.setOnClickListener(v -> {
      finish();
      animateBack();
      DataHelper.getInstance().clearData();
      EventLogger.getInstance(this).logEvent("Restoration via QR", "Cancel Request");
    });

    headerText = findViewById(R.id.txt_header);
    headerText.setText(getString(R.string.label_info_restore));
    s0_2.g(BrandingConfig.theme.fonts, getAssets(), headerText);
    headerText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));


    onNewDeviceText = findViewById(R.id.txt_on_new_device);
    onNewDeviceText.setText(getString(R.string.label_on_the_new_device));
    x0_2.h(BrandingConfig.theme.fonts, getAssets(), onNewDeviceText);
    onNewDeviceText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));


    instructionText = findViewById(R.id.txt_instruction_restore_account);
    instructionText.setText(getString(R.string.label_info_restore_part_two));
    x0_2.h(BrandingConfig.theme.fonts, getAssets(), instructionText);
    instructionText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary2()));

    continueButton = findViewById(R.id.btn_continue_restore_info_part_two);
    SdkHelpers.applyBoldFont(BrandingConfig.theme.fonts, getAssets(), continueButton);
    android.support.v4.media.a_2.j(BrandingConfig.theme.colors, continueButton);
    continueButton.setBackgroundResource(2131230871);
    continueButton.setOnClickListener(v -> {
      Intent intent = new Intent(RestoreInfoPartTwoActivity.this, ScanWalletContentActivity.class);
      resultLauncher.launch(intent);
    });
  }

  @Override
  public final void onBackPressed() {
    setResult(Activity.RESULT_OK, new Intent());
    finish();
    animateBack();
  }
}
