/*
 * Ends the consent activity when an error dialog closes, returning RESULT_CANCELED with a text
 * summary of the error in the K_REQUEST_FAILED extra.
 */
package app.consent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

public final class ErrorDismissListener implements DialogInterface.OnDismissListener {

  public ErrorDismissListener(UserConsentActivity activity, ErrorDialog dialog, ErrorManager.ErrorResponse error) {
    this.activity = activity;
    this.dialog = dialog;
    this.error = error;
  }

  public final UserConsentActivity activity;
  public final ErrorDialog dialog;
  public final ErrorManager.ErrorResponse error;

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {

    this.dialog.dismiss();
    Intent intent = new Intent();
    // With code 401 and message Expired, the extra reads "Fail (Code: 401, Message: Expired)"; an
    // empty message prints as null, and a null error gives just "Fail".
    intent.putExtra("K_REQUEST_FAILED", this.error != null ? "Fail (Code: " + this.error.getCode() + ", Message: " + (TextUtils.isEmpty(this.error.getMessage()) ? null : this.error.getMessage()) + ")" : "Fail");
    this.activity.setResult(Activity.RESULT_CANCELED, intent);
    this.activity.finish();
  }
}
