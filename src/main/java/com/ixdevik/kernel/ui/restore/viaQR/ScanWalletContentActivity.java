/*
 * Runs the camera QR scan on the new device and collects a multi-part sequence of JSON packets
 * before handing the data to the restore task. Scanning starts from onStart once the camera
 * permission is held, or from the permission callback after it is granted. It stops when the
 * sequence completes, on an error, or on back. Each decoded packet is stored by index in
 * scannedPackets, and the expected count comes from the first packet of a sequence. resetState
 * clears that state whenever a bad code is seen. While the progress bar is visible, onStart does
 * not restart the camera and back presses are ignored. Error dialogs either restart scanning or
 * close the screen with an error code in the result.
 */
package com.ixdevik.kernel.ui.restore.viaQR;

import theme.ThemeApplier;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.QRCodeScanner.QRScannerHelper;
import com.ixdevik.blockid.sdk.cameramodule.camera.qrCodeModule.IOnQRScanResponseListener;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.Constants;
import com.ixdevik.kernel.utils.DataHelper;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.RestoreErrorCodes;

import resources.ResourceHelper;
import eventlog.EventLogger;
import app.callbacks.DispatchTask;
import app.push.BaseActivity;
import branding.BrandingConfig;

import java.util.ArrayList;
import java.util.Collections;

public class ScanWalletContentActivity extends BaseActivity implements IOnQRScanResponseListener {

  public static final int DEFAULT_CODE = 0;

  /**
   * The same array is used both to check and to request permissions, so adding a permission here
   * covers both.
   */
  public final String[] requiredPermissions = new String[]{
    Manifest.permission.CAMERA
  };

  /**
   * Arraylist of qr data packets
   */
  public ArrayList<QRDataPacket> scannedPackets = new ArrayList<>();

  /**
   * Current scanning packet number
   */
  public int scanIndex = 0;

  /**
   * Number of packets in the sequence being scanned
   */
  private int expectedPackets = 0;

  /**
   * Restored did
   */
  public String restoredDid;

  /**
   * Header text
   */
  public AppCompatTextView headerText;

  /**
   * Sub title text
   */
  public AppCompatTextView subTitleText;

  /**
   * Scanning info text
   */
  public AppCompatTextView scanningInfoText;

  /**
   * Scanning qr info text
   */
  public AppCompatTextView qrScanningInfoText;

  /**
   * Retrieving data text
   */
  public AppCompatTextView retrievingDataText;

  /**
   * Main scanner layout
   */
  public ConstraintLayout childScannerLayout;

  /**
   * Scanner view
   */
  public BIDScannerView scannerView;

  /**
   * Scanner overlay
   */
  public AppCompatImageView overlayImage;

  /**
   * Layout which contains scanning info text and scanning qr info text
   */
  public ConstraintLayout scanningInfoLayout;

  /**
   * Progress bar
   */
  public ProgressBar progressBar;

  /**
   * An instance of {@link QRScannerHelper} to handle qr scanning
   */
  public QRScannerHelper qrScannerHelper;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan_wallet_content);

    AppCompatImageView imgBack = findViewById(R.id.img_back);
    imgBack.setOnClickListener(v -> {
      onBackPressed();
    });

    childScannerLayout = findViewById(R.id.layout_child_qr_scanner_content);
    childScannerLayout.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));

    headerText = findViewById(R.id.txt_header);
    headerText.setText(getString(R.string.label_restore_acc));
    s0_2.g(BrandingConfig.theme.fonts, getAssets(), headerText);
    headerText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

    subTitleText = findViewById(R.id.txt_sub_title);
    subTitleText.setText(getString(R.string.label_scan_qr_on_old_device));
    x0_2.h(BrandingConfig.theme.fonts, getAssets(), subTitleText);
    subTitleText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

    progressBar = findViewById(R.id.progress_bar_restore_qr);
    progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.theme.colors.getPrimary1())));

    retrievingDataText = findViewById(R.id.txt_retrieving_data);
    ThemeApplier.applyTextColor(BrandingConfig.theme.colors, retrievingDataText);
    retrievingDataText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getRegular()));

    scannerView = findViewById(R.id.bid_scanner_view_qr);
    overlayImage = findViewById(R.id.scanner_overlay_qr);
    scannerView.setScannerWidthMargin(50, overlayImage);

    ConstraintLayout parentScannerLayout = findViewById(R.id.constraint_qrcode_scan_parent);
    parentScannerLayout.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));

    scanningInfoLayout = findViewById(R.id.constraint_qr_scanning_info);

    scanningInfoText = findViewById(R.id.txt_scanning_info);
    scanningInfoText.setText(getString(R.string.label_scanning_qr));
    x0_2.h(BrandingConfig.theme.fonts, getAssets(), scanningInfoText);
    scanningInfoText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));

    qrScanningInfoText = findViewById(R.id.txt_qr_scanning_info);
    qrScanningInfoText.setText(getString(R.string.label_hold_camera_to_scan_qr));
    x0_2.h(BrandingConfig.theme.fonts, getAssets(), qrScanningInfoText);
    qrScanningInfoText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getDullOrange()));
  }

  @Override
  public final void onStart() {
    super.onStart();
    // Checked on every start, so returning from the background re-checks the permission; 1008 is
    // the request code handed back to onRequestPermissionsResult.
    if (!PermissionUtils.hasPermissions(requiredPermissions, this)) {
      requestPermissions(requiredPermissions, 1008);
    } else {
      if (progressBar.getVisibility() != View.VISIBLE) {
        startScanning();
      }
    }
  }

  @Override
  public final void onBackPressed() {
    // Back does nothing while the progress bar is visible. Otherwise the screen finishes with the
    // default RESULT_CANCELED and no data, which RestoreInfoPartTwoActivity treats as a cancel.
    if (progressBar.getVisibility() != View.VISIBLE) {
      super.onBackPressed();
      EventLogger.getInstance(this).logEvent("Restoration via QR", "Cancel Request");
      animateBack();
      DataHelper.getInstance().clearData();
      // Stops the camera helper and hides the scanner views after the finish request.
      stopScanning();
    }
  }

  @Override
  public final void onQRScanResultResponse(String qrData) {
    // Posts handling to the UI thread because it changes views and the packet list; runOnUiThread
    // runs at once if already on that thread.
    runOnUiThread(() -> {
      try {
        QRDataPacket qrDataPacket = new Gson().fromJson(qrData, QRDataPacket.class);
        // A null parse result or a packet with an empty purpose is rejected in the same way as
        // unparseable JSON.
        if (qrDataPacket != null && !TextUtils.isEmpty(qrDataPacket.purpose)) {

          int packetIndex = qrDataPacket.index;

          String receivedDID = qrDataPacket.did;

          // Overwritten by every accepted parse, including out-of-range packets, so it holds the
          // DID of the latest scan.
          restoredDid = receivedDID;

          // Only the first packet of a sequence sets expectedPackets; later totals are ignored.
          // For example, a first packet with total 3 fixes the count at 3 even if a later packet
          // says 4.
          if (scannedPackets.isEmpty()) {
            scannedPackets = new ArrayList<>();
            expectedPackets = qrDataPacket.total;
          }

          // Out-of-range indexes are dropped silently. With expectedPackets at 3, indexes 0, 1 and
          // 2 are kept, while 3 or -1 is ignored.
          if (packetIndex >= 0 && packetIndex < expectedPackets) {
            boolean replaced = false;
            // The linear search keeps at most one packet per index: rescanning index 1 replaces
            // the stored one, so the list size counts distinct indexes.
            for (int i = 0; i < scannedPackets.size(); i++) {
              if (scannedPackets.get(i).index == packetIndex) {
                scannedPackets.set(i, qrDataPacket);
                replaced = true;
                break;
              }
            }
            if (!replaced) {
              scannedPackets.add(qrDataPacket);
            }
          }

          // Keep scanning until every packet of the sequence has been received
          if (scannedPackets.size() < expectedPackets) {
            // Returns without stopping the camera, so the next code joins the same sequence. If
            // the first total is 0, no index passes the range check, 0 < 0 fails, and handling
            // continues with an empty list.
            return;
          }
          // Packets may arrive in any order; sorting by index restores sequence order, so scans 2,
          // 0, 1 become 0, 1, 2.
          Collections.sort(scannedPackets, (first, second) -> Integer.compare(first.index, second.index));

          // Only the latest packet's DID is checked. An empty one discards the whole sequence and
          // shows the invalid QR dialog.
          if (TextUtils.isEmpty(receivedDID)) {
            resetState();
            stopScanning();
            showInvalidQrDialog();
            return;
          }
          // The camera is stopped and the scanner views are hidden before the restore task runs.
          stopScanning();
          scanIndex = 0;
          // The complete sequence goes on to the restore (join, decode, restoreWallet, registerTenant).
          new DispatchTask(this, qrData, 5).run();

        } else {
          resetState();
          stopScanning();
          showInvalidQrDialog();
        }
      } catch (JsonSyntaxException e) {
        // Malformed JSON is handled like an invalid packet: the state is cleared so a partial
        // sequence cannot mix with the next scan.
        resetState();
        stopScanning();
        showInvalidQrDialog();
      }
    });
  }

  @Override
  public final void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    // Scanning starts here only when handlePermissionResults returns true.
    if (PermissionUtils.handlePermissionResults(permsRequestCode, grantResults, requiredPermissions, this)) {
      startScanning();
    }
  }

  /**
   * Reset scan state
   */
  public final void resetState() {
    // Also zeroes expectedPackets so the next accepted packet's total starts a new sequence.
    scanIndex = 0;
    scannedPackets = new ArrayList<>();
    expectedPackets = 0;
    restoredDid = null;
  }

  /**
   * Show error dialog
   *
   * @param title title
   * @param error error code
   */
  public final void showErrorDialog(String title, String error) {
    ErrorDialog errorDialog = new ErrorDialog(ScanWalletContentActivity.this);
    errorDialog.showErrorWithButton(null, getString(R.string.label_error), title, getString(R.string.label_ok), view -> {
      errorDialog.dismiss();
      Intent intent = new Intent();
      // RestoreInfoPartTwoActivity's result callback reads this code: OFFLINE keeps that screen
      // open, and any other code closes it.
      intent.putExtra(Constants.RESTORE_ERROR_CODE, error);
      setResult(RESULT_CANCELED, intent);
      finish();
      animateBack();
      DataHelper.getInstance().clearData();
    });
  }

  /**
   * Show invalid qr dialog
   */
  public final void showInvalidQrDialog() {
    ErrorDialog errorDialog = new ErrorDialog(ScanWalletContentActivity.this);
    errorDialog.showErrorWithButton(null, getString(R.string.label_error), getString(R.string.label_error_invalid_qr),
      getString(R.string.label_ok),
      view -> {
        errorDialog.dismiss();
        // Restarts with a fresh QRScannerHelper; each caller has already reset the packet state.
        startScanning();
      });
  }

  /**
   * Show offline dialog
   */
  public final void showOfflineDialog(String error) {
    ErrorDialog errorDialog = new ErrorDialog(this);
    errorDialog.showError(ResourceHelper.getDrawable(ScanWalletContentActivity.this, 2131230977), getString(R.string.label_your_are_offline),
      getString(R.string.label_please_check_your_internet_connection),
      view -> {
        errorDialog.dismiss();
        // The passed error text becomes the message of the follow-up dialog, and the code sent is
        // OFFLINE, so closing returns the offline code.
        showErrorDialog(error, RestoreErrorCodes.OFFLINE.code);
      });
  }

  /**
   * Start scanning
   */
  public final void startScanning() {
    // A new helper is made on each start, with this activity passed as the scan listener, so
    // results arrive in onQRScanResultResponse.
    qrScannerHelper = new QRScannerHelper(this, this, scannerView);
    qrScannerHelper.startQRScanning();
    scannerView.setVisibility(View.VISIBLE);
    overlayImage.setVisibility(View.VISIBLE);
    scanningInfoText.setVisibility(View.VISIBLE);
    scanningInfoLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Stop scanning
   */
  public final void stopScanning() {
    // The null check covers stopping before any scan began, such as a back press while the
    // permission request is pending.
    if (qrScannerHelper != null) qrScannerHelper.stopQRScanning();
    scannerView.setVisibility(View.GONE);
    overlayImage.setVisibility(View.GONE);
    scanningInfoText.setVisibility(View.GONE);
    scanningInfoLayout.setVisibility(View.GONE);
  }
}
