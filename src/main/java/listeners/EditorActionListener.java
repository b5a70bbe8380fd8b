/*
 * Keyboard action handler shared by three screens, with kind choosing the class the BaseActivity
 * owner is cast to. Kind 0 checks the email on Done, kind 1 starts a password reset on Done, and
 * any other value moves focus to the next phrase field on Next. Arrow cases do not fall through,
 * so an unmatched action leaves the switch and reports the event as not consumed.
 */
package listeners;

import android.view.inputmethod.EditorInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.TextView;

import app.push.BaseActivity;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.ACRDismissListener;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.ui.resetpassword.ResetPasswordActivity;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import resources.ResourceHelper;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final int kind;
    public final BaseActivity owner;

    public EditorActionListener(BaseActivity owner, int kindIndex) {
        kind = kindIndex;
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0 -> {
                EmailEnrollmentActivity emailActivity = (EmailEnrollmentActivity) owner;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A valid email turns the continue button green and enables it. Otherwise an
                    // error dialog is shown and the button is turned grey and disabled until a
                    // later Done with a valid address.
                    if (emailActivity.isValidEmail(emailActivity.emailInput.getText())) {
                        emailActivity.continueButton.setEnabled(true);
                        emailActivity.continueButton.setBackgroundResource(R.drawable.rounded_button_background_green);
                    } else {
                        ErrorDialog errorDialog = new ErrorDialog(emailActivity);
                        // A theme attribute, not a drawable id: read through the theme.
                        TypedArray failureAttrs = emailActivity.obtainStyledAttributes(new int[]{R.attr.icon_validation_email_failure});
                        Drawable failureIcon = failureAttrs.getDrawable(0);
                        // Returns the TypedArray to the system once the icon has been taken from
                        // it.
                        failureAttrs.recycle();
                        errorDialog.showErrorWithButton(
                                failureIcon,
                                emailActivity.getString(R.string.label_invalid_email),
                                emailActivity.getString(R.string.label_please_enter_valid_email),
                                emailActivity.getString(R.string.label_ok),
                                new ACRDismissListener(errorDialog, 1));

                        emailActivity.continueButton.setBackgroundResource(R.drawable.rounded_button_background_gray_solid);
                        emailActivity.continueButton.setEnabled(false);
                    }
                    // Returns false even after handling, so the Done action is still reported as
                    // not consumed.
                    return false;
                }
            }
            case 1 -> {
                ResetPasswordActivity resetActivity = (ResetPasswordActivity) owner;
                // Returning true consumes the event after the reset attempt.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    resetActivity.attemptPasswordReset();
                    return true;
                }
            }
            default -> {
                // Any kind other than 0 or 1 lands here, so the owner must then be a
                // RestoreWalletActivity.
                RestoreWalletActivity restoreActivity = (RestoreWalletActivity) owner;
                // Focus moves to phraseLayouts[6], so the array needs at
                // least seven entries.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    restoreActivity.phraseLayouts[6].requestFocus();
                    return true;
                }
            }
        }
        return false;
    }
}
