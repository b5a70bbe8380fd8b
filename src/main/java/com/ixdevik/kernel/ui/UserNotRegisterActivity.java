/*
 * Drives the screen shown when no wallet is registered: the user can start registration, scan a QR
 * code once camera permission is granted, and is moved on when the SDK broadcasts the outcome of
 * wallet creation. onCreate may warn that a related app is still installed, and onResume binds and
 * styles every view, wires the click handlers and registers the wallet broadcast receiver, which
 * onStop unregisters. The register layout and the QR layout are swapped in
 * onRequestPermissionsResult and onBackPressed. Scan results go to a runnable on the main thread.
 */
package com.ixdevik.kernel.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.QRCodeScanner.QRScannerHelper;
import com.ixdevik.blockid.sdk.cameramodule.camera.qrCodeModule.IOnQRScanResponseListener;
import com.ixdevik.blockid.sdk.documentScanner.ViewClickListener;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.ClickHandler;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import app.push.BaseActivity;
import app.ui.listeners.DataTransferErrorDialog;
import app.callbacks.DelayedDismissRunnable;
import app.dialogs.ActionClickListener;
import app.dialogs.DialogClickListener;
import app.dialogs.DismissDialogListener;
import app.dialogs.EulaLinkSpan;
import app.dialogs.ScreenClickListener;
import eventlog.EventLogger;
import resources.ResourceHelper;
import theme.ThemeApplier;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import config.ConfigHolder;
import branding.BrandingConfig;

public class UserNotRegisterActivity extends BaseActivity implements IOnQRScanResponseListener {

  public static final int FLAG_NONE = 0;
  public AppCompatTextView titleText, agreementText, recoverInfoText, scanTitleText, pleaseWaitText, qrErrorText;
  public AppCompatTextView headerText;
  public AppCompatButton registerButton;
  public ConfigHolder configHolder;
  public ConstraintLayout parentLayout, qrLayout, registerLayout;
  public AppCompatImageView logoImage, backImage;
  public BIDScannerView scannerView;
  public QRScannerHelper qrScannerHelper;
  public ProgressBar progressBar;
  public AppCompatTextView recoverText;
  public int retryCount = 0;
  /**
   * Keeps the migration dialog to one showing per activity instance, since onResume runs again
   * each time the screen returns to the foreground.
   */
  private boolean migrationDialogShown = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_not_register);

    // The installed-app check runs only in the build whose app name resource matches this value,
    // and only once per creation, not on every resume.
    if (getResources().getString(R.string.app_name).equals("BlockID")) {
      // Warn the user when the previous app is still installed on the device
      PackageManager packageManager = getPackageManager();
      // Starts as true and is cleared only when the package manager throws NameNotFoundException,
      // which is how it reports that the package is not installed.
      boolean isPreviousAppInstalled = true;
      try {
        // From API 33 the lookup uses the ApplicationInfoFlags overload, because the int-flag
        // overload is deprecated there. Older releases use the int form with no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          packageManager.getApplicationInfo("com.example.partnerapp",
              PackageManager.ApplicationInfoFlags.of(0L));
        } else {
          packageManager.getApplicationInfo("com.example.partnerapp", 0);
        }
      } catch (PackageManager.NameNotFoundException e) {
        isPreviousAppInstalled = false;
      }
      // The dialog gets OK and Cancel labels plus click and dismiss listeners, unlike the
      // migration dialog in onResume, which passes null for all of them.
      if (isPreviousAppInstalled) {
        DataTransferErrorDialog dialog = new DataTransferErrorDialog(this);
        dialog.showErrorDialog(ResourceHelper.getDrawable(this, 2131230965),
            ResourceHelper.getDrawable(this, 2131230935),
            ResourceHelper.getDrawable(this, 2131230928),
            getString(R.string.label_verizon_app_sunset_notice),
            null,
            getString(R.string.label_we_found_verizon_id_on_your_device),
            getString(R.string.label_ok),
            getString(R.string.label_cancel),
            Gravity.CENTER,
            new DialogClickListener(dialog, 0),
            new DismissDialogListener(this, dialog, 0));
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Once the data has been moved to the other app, tell the user to use that app instead
    if (!migrationDialogShown && getResources().getString(R.string.app_name).equals("Partner App") && SharedPrefsHelper.instance.getBoolean("PREFS_KEY_IS_DATA_TRANSFERRED_ON_BID")) {
      migrationDialogShown = true;
      DataTransferErrorDialog dialog = new DataTransferErrorDialog(this);
      dialog.showErrorDialog(ResourceHelper.getDrawable(this, 2131230965),
          ResourceHelper.getDrawable(this, 2131230935),
          ResourceHelper.getDrawable(this, 2131230928),
          getString(R.string.label_verizon_app_has_been_migrated),
          null,
          getString(R.string.label_please_use_the_blockid_app_for_authentications),
          null,
          null,
          Gravity.CENTER,
          null,
          null);
    }
    // Views are looked up again and restyled on every resume, so branding values are applied each
    // time the screen comes back.
    parentLayout = findViewById(R.id.constraint_user_not_register_parent);
    qrLayout = findViewById(R.id.layout_qr);
    registerLayout = findViewById(R.id.layout_register);
    titleText = findViewById(R.id.txt_user_not_register_title);
    agreementText = findViewById(R.id.txt_user_agreement);
    headerText = findViewById(R.id.txt_header);
    backImage = findViewById(R.id.img_back);
    registerButton = findViewById(R.id.btn_register);
    recoverInfoText = findViewById(R.id.txt_recover_info);
    recoverText = findViewById(R.id.txt_recover);
    logoImage = findViewById(R.id.img_logo);
    scannerView = findViewById(R.id.bid_scanner_view);
    RelativeLayout scannerOverlay = findViewById(R.id.scanner_overlay);
    scannerView.setScannerWidthMargin(50, scannerOverlay);
    qrErrorText = findViewById(R.id.txt_qr_error);
    scanTitleText = findViewById(R.id.txt_scan_title);
    progressBar = findViewById(R.id.progress_bar_register);
    pleaseWaitText = findViewById(R.id.txt_please_wait);
    // Branding colours are hex strings passed through Color.parseColor, so each getter must return
    // a format that parseColor accepts.
    qrErrorText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getMisc2()));

    x0_2.h(BrandingConfig.instance.fonts,
        getAssets(),
        qrErrorText);

    parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
    qrLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

    ThemeApplier.applyTextColor(BrandingConfig.instance.colors,
        titleText);

    x0_2.h(BrandingConfig.instance.fonts,
        getAssets(),
        titleText);

    ThemeApplier.applyTextColor(BrandingConfig.instance.colors,
        agreementText);
    agreementText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

    String text = getString(R.string.label_user_agreement_txt);
    // Bolds the first "Continue" in the agreement label, so for "Tap Continue to accept" the bold
    // span covers indices 4 to 12.
    int startContinue = text.indexOf("Continue");
    SpannableStringBuilder builder = new SpannableStringBuilder(text);
    builder.setSpan(new StyleSpan(Typeface.BOLD),
        startContinue,
        startContinue + "Continue".length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    agreementText.setText(builder);
    android.support.v4.media.a_2.j(BrandingConfig.instance.colors, registerButton);
    SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts,
        getAssets(), registerButton);
    recoverInfoText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
    x0_2.h(BrandingConfig.instance.fonts,
        getAssets(),
        recoverInfoText);
    recoverText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
    x0_2.h(BrandingConfig.instance.fonts,
        getAssets(),
        recoverText);

    ThemeApplier.applyTextColor(BrandingConfig.instance.colors,
        scanTitleText);

    x0_2.h(BrandingConfig.instance.fonts,
        getAssets(),
        scanTitleText);

    headerText.setText(getString(R.string.label_scan_qr_code));
    ThemeApplier.applyTextColor(BrandingConfig.instance.colors,
        headerText);

    s0_2.g(BrandingConfig.instance.fonts,
        getAssets(),
        headerText);

    ThemeApplier.applyTextColor(BrandingConfig.instance.colors,
        pleaseWaitText);
    x0_2.h(BrandingConfig.instance.fonts,
        getAssets(),
        pleaseWaitText);
    progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));
    x0_2.h(BrandingConfig.instance.fonts, getAssets(), scanTitleText);
    // The recover prompt is shown when either restore option is enabled.
    if (BrandingConfig.instance.appConstants.isRestoreEnabled() || BrandingConfig.instance.appConstants.isRestoreViaQREnabled()) {
      recoverInfoText.setVisibility(View.VISIBLE);
      recoverText.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the views' space, so layout constraints that depend on
      // them stay in place.
      recoverInfoText.setVisibility(View.INVISIBLE);
      recoverText.setVisibility(View.INVISIBLE);
    }

    if (BrandingConfig.instance.appConstants.isEulaEnabled()) {

      agreementText.setVisibility(View.VISIBLE);

    } else {

      agreementText.setVisibility(View.INVISIBLE);

    }
    // Replaces the branding colour set earlier on recoverText with the hyperlink colour, because
    // this line runs after it.
    recoverText.setTextColor(ContextCompat.getColor(this, R.color.hyperlink));
    recoverText.setOnClickListener(new ActionClickListener(this, 0));

    // Building a SpannableString from the already styled text carries the bold span over, so both
    // spans end up on the label.
    Spannable spannable = new SpannableString(agreementText.getText());
    // The link covers everything from the first "User" to the end. For "…accept the User
    // Agreement" the whole "User Agreement" phrase becomes the clickable EULA span.
    spannable.setSpan(new EulaLinkSpan(this),
        agreementText.getText().toString().indexOf("User"),
        agreementText.getText().toString().length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    agreementText.setText(spannable);
    // LinkMovementMethod is what routes touches to the clickable span. Without it the span is
    // drawn but taps are ignored.
    agreementText.setMovementMethod(LinkMovementMethod.getInstance());

    logoImage.setOnClickListener(new ClickHandler(this, 1));
    backImage.setOnClickListener(new ViewClickListener(this, 1));
    registerButton.setOnClickListener(new ScreenClickListener(this, 0));

    // Unregistering before registering keeps repeated resumes from adding the same receiver twice.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(walletReceiver);
    LocalBroadcastManager.getInstance(this).registerReceiver(walletReceiver, new IntentFilter(BlockIDSDK.K_WALLET_CREATION));
  }

  public long lastTapTime = 0;

  @Override
  public void onBackPressed() {
    // While the scanner is showing, back returns to the register layout instead of leaving the
    // activity.
    if (qrLayout.getVisibility() == View.VISIBLE) {
      qrLayout.setVisibility(View.GONE);
      scannerView.setVisibility(View.GONE);
      registerLayout.setVisibility(View.VISIBLE);
    } else {
      super.onBackPressed();
    }
    // Scanning is stopped on every back press, whichever branch ran, once a scanner helper exists.
    if (qrScannerHelper != null) qrScannerHelper.stopQRScanning();
  }

  @Override
  public void onQRScanResultResponse(String qrData) {
    // Stops the scanner first, so it produces no further results while this one is handled.
    qrScannerHelper.stopQRScanning();
    // runOnUiThread makes the handling of the scanned data touch views only on the main thread.
    runOnUiThread(new DelayedDismissRunnable(this, qrData, 4));
  }

  public final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The scanner opens only when the permission helper reports success for the camera permission
    // request.
    if (PermissionUtils.handlePermissionResults(requestCode, grantResults, cameraPermissions, this)) {
      // Skips the scanner when the SDK already reports ready, so the register layout stays in
      // place.
      if (!BlockIDSDK.getInstance().isReady()) {
        // A new helper is created on each successful grant, bound to this activity as both context
        // and scan listener and to the scanner view.
        qrScannerHelper = new QRScannerHelper(this, this, scannerView);
        qrScannerHelper.startQRScanning();
        qrLayout.setVisibility(View.VISIBLE);
        scannerView.setVisibility(View.VISIBLE);
        registerLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Held in a field so that onResume and onStop register and unregister the same instance.
   */
  public final WalletCreationReceiver walletReceiver = new WalletCreationReceiver();

  /**
   * Receives the SDK's wallet-creation broadcast only between onResume and onStop. It handles the
   * generated and failed messages and ignores every other message.
   */
  private class WalletCreationReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String message = intent.getStringExtra(BlockIDSDK.K_MESSAGE);
      Intent navigateIntent;
      if (message.equals(BlockIDSDK.K_WALLET_GENERATED)) {
        EventLogger.getInstance(UserNotRegisterActivity.this).logEvent("Registration", "Wallet Creation via Registration Success");
        navigateIntent = new Intent(UserNotRegisterActivity.this, ApplicationAuthActivity.class);
      } else if (message.equals(BlockIDSDK.K_WALLET_GENERATION_FAILED)) {
        EventLogger.getInstance(UserNotRegisterActivity.this).logEvent("Registration", "Wallet Creation via Registration Failed");
        // On failure the SDK is reset with the failure message before returning to the launcher,
        // so the next attempt starts from a reset SDK.
        MainApplication.resetSdk(ResetSDKMessages.WALLET_GENERATION_FAILED.getMessage());
        navigateIntent = new Intent(UserNotRegisterActivity.this, LauncherActivity.class);
      } else {
        return;
      }
      // Both outcomes open the next screen without a transition animation.
      navigateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(navigateIntent);
      // finishAffinity closes this screen and the others in its task, so back cannot return to the
      // registration screen after the outcome.
      finishAffinity();
    }
  }

  @Override public void onStop() {
    // Unregistered before super.onStop, so broadcasts that arrive while the screen is stopped are
    // not delivered here.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(walletReceiver);
    super.onStop();
  }

  /**
   * Reveals the main screen and hides the progress indicator and wait text. It sets the agreement
   * and recover texts visible whatever the EULA and restore flags applied in onResume.
   */
  public void showContent() {
    logoImage.setVisibility(View.VISIBLE);
    titleText.setVisibility(View.VISIBLE);
    scanTitleText.setVisibility(View.VISIBLE);
    agreementText.setVisibility(View.VISIBLE);
    recoverInfoText.setVisibility(View.VISIBLE);
    recoverText.setVisibility(View.VISIBLE);
    registerButton.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    pleaseWaitText.setVisibility(View.GONE);
  }

}
