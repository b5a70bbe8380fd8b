/*
 * When the dialog on the QR scan screen closes, clears the static DeepLinkActivity.deepLinkUrl,
 * then finishes the scan activity with RESULT_CANCELED and no result data.
 */
package app.consent;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;

public final class ScanQrDismissListener implements DialogInterface.OnDismissListener {

  public ScanQrDismissListener(ScanQRCodeActivity activity) {
    this.activity = activity;
  }

  public final ScanQRCodeActivity activity;

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {

    DeepLinkActivity.deepLinkUrl = null;

    this.activity.setResult(Activity.RESULT_CANCELED);
    this.activity.finish();
  }
}
