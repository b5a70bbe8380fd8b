/*
 * Shows the first screen of account restore via QR: a themed header, text about the old device,
 * and a button that opens RestoreInfoPartOneActivity. How leaving the screen works depends on one
 * intent extra, read once in onCreate. When it is true, back simply closes the screen with the
 * back animation. Otherwise back resets the SDK and shows the unregistered state through the base
 * activity. The back arrow and the system back press each carry this same rule in separate code,
 * so a change to one should be mirrored in the other.
 */
package com.ixdevik.kernel.ui.restore.viaQR;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import app.push.BaseActivity;
import branding.BrandingConfig;

public class RestoreAccountInfoActivity extends BaseActivity {

  public static final int DEFAULT_CODE = 0;

  /**
   * If {@code true}, then current activity is called from the restore options screen
   * else {@code false}
   */
  public boolean fromRestoreOptions = false;

  /**
   * Header text
   */
  public AppCompatTextView headerText;

  /**
   * On old device text
   */
  public AppCompatTextView onOldDeviceText;

  /**
   * Info via qr text
   */
  public AppCompatTextView infoViaQrText;

  /**
   * Button to scan qr from old for restoration
   */
  public AppCompatButton scanQrButton;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_restore_account_info);

    // Defaults to false when the extra is absent, so a caller that does not set it gets the
    // reset-and-unregistered path on back.
    fromRestoreOptions = getIntent().getBooleanExtra("is_from_restore_options_screen", false);

    AppCompatImageView imgBack = findViewById(R.id.img_back);
    imgBack.setOnClickListener(v -> {
      if (fromRestoreOptions) {
        finish();
        animateBack();
      } else {
        resetAndShowUnregistered(ResetSDKMessages.BACK_PRESS_RESTORE_INFO_SCR.getMessage());
      }
    });

    headerText = findViewById(R.id.txt_header);
    headerText.setText(getString(R.string.label_restore_acc));
    s0_2.g(BrandingConfig.theme.fonts, getAssets(), headerText);
    headerText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

    onOldDeviceText = findViewById(R.id.txt_on_old_device);
    onOldDeviceText.setText(getString(R.string.label_on_the_old_device));
    x0_2.h(BrandingConfig.theme.fonts, getAssets(), onOldDeviceText);
    onOldDeviceText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));

    infoViaQrText = findViewById(R.id.txt_info_restore_via_qr);
    x0_2.h(BrandingConfig.theme.fonts, getAssets(), infoViaQrText);
    infoViaQrText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary2()));

    scanQrButton = findViewById(R.id.btn_scan_qr);
    SdkHelpers.applyBoldFont(BrandingConfig.theme.fonts, getAssets(), scanQrButton);
    android.support.v4.media.a_2.j(BrandingConfig.theme.colors, scanQrButton);
    scanQrButton.setBackgroundResource(2131230871);
    // Started with startActivity rather than a result launcher, so any result the next screen sets
    // is not read here.
    scanQrButton.setOnClickListener(v -> {
      Intent intent = new Intent(this, RestoreInfoPartOneActivity.class);
      startActivity(intent);
    });
  }

  @Override
  public final void onBackPressed() {
    if (fromRestoreOptions) {
      finish();
      animateBack();
    } else {
      super.resetAndShowUnregistered(ResetSDKMessages.BACK_PRESS_RESTORE_INFO_SCR.getMessage());
    }
  }
}
