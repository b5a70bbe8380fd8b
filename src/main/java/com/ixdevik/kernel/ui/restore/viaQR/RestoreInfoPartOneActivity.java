/*
 * Shows the first instruction page of QR restore and, when continue is tapped, launches
 * RestoreInfoPartTwoActivity for a result. The result callback decides the outcome. An OK result
 * that carries the QR restore string is passed straight back to this screen's own caller, and the
 * screen closes. Other outcomes clear the shared DataHelper state and then either close the screen
 * or keep it open with a try-again toast. The back arrow and the close icon both close the screen
 * and clear that state; only the close icon logs a cancel event.
 */
package com.ixdevik.kernel.ui.restore.viaQR;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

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

public class RestoreInfoPartOneActivity extends BaseActivity {

  public static final int DEFAULT_CODE = 0;

  public AppCompatTextView headerText;

  public AppCompatTextView bodyText;

  public AppCompatButton continueButton;

  public AppCompatImageView closeImage;

  /**
   * Registered as a field initializer because the Activity Result API requires registration before
   * the activity reaches STARTED; registering later, such as inside a click handler, throws.
   */
  public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

    if (result.getResultCode() == RESULT_OK) {
      // An OK result without the restore string is not treated as success. For example, PartTwo's
      // back press returns RESULT_OK with an empty Intent, so this branch shows the try-again
      // toast and the screen stays open.
      if (result.getData() != null && result.getData().getStringExtra(Constants.QR_RESTORE_DATA) != null) {
        Intent data = new Intent();
        data.putExtra(Constants.QR_RESTORE_DATA, result.getData().getStringExtra(Constants.QR_RESTORE_DATA));
        setResult(RESULT_OK, data);
        finish();
        animateBack();
      } else {
        Toast.makeText(this, getString(R.string.label_try_again), Toast.LENGTH_SHORT).show();
      }
    } else if (result.getResultCode() == RESULT_CANCELED && result.getData() != null) {
      String errorCode = result.getData().getStringExtra(Constants.RESTORE_ERROR_CODE);
      if (RestoreErrorCodes.CANCEL_REQUEST.code.equals(errorCode)) {
        DataHelper.getInstance().clearData();
        finish();
        animateBack();
      } else if (RestoreErrorCodes.OFFLINE.code.equals(errorCode)) {
        DataHelper.getInstance().clearData();
        Toast.makeText(this, getString(R.string.label_try_again), Toast.LENGTH_SHORT).show();
      } else {
        DataHelper.getInstance().clearData();
        finish();
        animateBack();
      }

    }
  });

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_restore_info_part_one);

    AppCompatImageView imgBack = findViewById(R.id.img_back);
    imgBack.setOnClickListener(v -> {
      finish();
      animateBack();
      DataHelper.getInstance().clearData();
    });

    closeImage = findViewById(R.id.img_close);
    closeImage.setVisibility(View.VISIBLE);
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

    bodyText = findViewById(R.id.txt_restore_info_part_one);
    bodyText.setText(getString(R.string.label_info_restore_part_one));
    x0_2.h(BrandingConfig.theme.fonts, getAssets(), bodyText);
    bodyText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

    continueButton = findViewById(R.id.btn_continue_restore_info_part_one);
    SdkHelpers.applyBoldFont(BrandingConfig.theme.fonts, getAssets(), continueButton);
    android.support.v4.media.a_2.j(BrandingConfig.theme.colors, continueButton);
    continueButton.setBackgroundResource(2131230871);
    continueButton.setOnClickListener(v -> {
      Intent intent = new Intent(RestoreInfoPartOneActivity.this, RestoreInfoPartTwoActivity.class);
      resultLauncher.launch(intent);
    });
  }

  @Override
  public final void onBackPressed() {
    super.onBackPressed();
  }
}
