/*
 * Ends the consent activity when a request-failure dialog closes, returning RESULT_CANCELED with
 * the given code and message formatted into the K_REQUEST_FAILED extra.
 */
package app.consent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

public final class RequestFailedDismissListener implements DialogInterface.OnDismissListener {

  public RequestFailedDismissListener(UserConsentActivity activity, ErrorDialog dialog, int code, String message) {
    this.activity = activity;
    this.dialog = dialog;
    this.code = code;
    this.message = message;
  }

  public final UserConsentActivity activity;
  public final ErrorDialog dialog;
  public final int code;
  public final String message;

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {

    this.dialog.dismiss();
    Intent intent = new Intent();
    // Code 0 with an empty message gives "Fail (Code: 0, Message: null)". Unlike
    // ErrorDismissListener there is no bare "Fail" case, because the int code is always present.
    intent.putExtra("K_REQUEST_FAILED", "Fail (Code: " + this.code + ", Message: " + (TextUtils.isEmpty(this.message) ? null : this.message) + ")");
    // The caller reads the failure text from K_REQUEST_FAILED.
    this.activity.setResult(Activity.RESULT_CANCELED, intent);
    this.activity.finish();
  }
}
