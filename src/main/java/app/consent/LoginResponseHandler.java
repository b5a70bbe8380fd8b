/*
 * Runnable that turns the outcome of a login response into UI on the AuthenticatorActivity. On
 * success it logs an event, shows a SuccessDialog stored in the activity's loadingDialog field,
 * and two seconds later posts DelayedActionRunnable with the value 6. On failure it branches on
 * the error code. A connection error shows an offline alert. Unauthorized access shows an error
 * toast and calls BaseActivity.redirectToLogin. Any other code logs the failure and shows an error
 * dialog.
 */
package app.consent;

import android.os.Handler;
import android.view.Gravity;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;

import app.callbacks.DelayedActionRunnable;

import app.push.BaseActivity;

import resources.ResourceHelper;

public final class LoginResponseHandler
        implements Runnable {

    public final AuthenticatorActivity activity;
    public final boolean succeeded;
    public final ErrorManager.ErrorResponse errorResponse;

    public LoginResponseHandler(AuthenticatorActivity fragment, boolean succeeded, ErrorManager.ErrorResponse errorResponse) {
        this.activity = fragment;
        this.succeeded = succeeded;
        this.errorResponse = errorResponse;
    }

    @Override
    public final void run() {
        AuthenticatorActivity authenticatorClazz = activity;
        ErrorManager.ErrorResponse errorResponse = this.errorResponse;
            if (succeeded) {
                authenticatorClazz.logAuthEvent("Success");
                authenticatorClazz.loadingDialog = new SuccessDialog(authenticatorClazz,
                        authenticatorClazz.getResources().getString(R.string.label_you_have_successfully_responded_to_login_request));
                authenticatorClazz.loadingDialog.show();
                // A Handler built with no arguments binds to the calling thread's Looper, so this
                // must run on a thread that has one, such as the main thread. The 2000L is the
                // delay in milliseconds.
                new Handler().postDelayed(new DelayedActionRunnable(authenticatorClazz, 6), 2000L);

            } else {
               // errorResponse is read here without a null check, so callers must supply one
               // whenever succeeded is false.
               if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                    StringBuilder builder = new StringBuilder("Fail (Code: ");
                    authenticatorClazz.logAuthEvent(builder.append(!androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse
                            .getMessage() : null).append(")").toString());
                    authenticatorClazz.showAlertDialog(ResourceHelper.getDrawable(authenticatorClazz, 2131230977),
                            authenticatorClazz.getString(R.string.label_your_are_offline),
                            authenticatorClazz.getString(R.string.label_please_check_your_internet_connection));

                } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                    ToastManager.getInstance()
                            .show(authenticatorClazz,
                                    errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                    // redirectToLogin only starts LoginActivity when MainApplication.isLoginOnTop
                    // is set; otherwise the toast is the only visible effect.
                    BaseActivity.redirectToLogin(authenticatorClazz);
                } else {
                    StringBuilder builder = new StringBuilder("Fail (Code: ");
                    authenticatorClazz.logAuthEvent(builder.append(!androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse
                            .getMessage() : null).append(")").toString());
                    // Code 400 is shown as the expired-request label. Any other code uses the
                    // server message, and a null message falls back to a text that carries the
                    // code: code 500 with no message gives "Server Error (500)".
                    String errorMsg = errorResponse.getCode() == 400 ? authenticatorClazz.getString(R.string.label_this_login_request_has_expired) : errorResponse
                            .getMessage();

                    if (errorMsg == null) {
                        errorMsg = "Server Error (" + errorResponse.getCode() + ")";
                    }

                    authenticatorClazz.showAlertDialog(null, authenticatorClazz.getString(R.string.label_error), errorMsg);
                }
            }
    }
}
