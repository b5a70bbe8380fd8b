/*
 * Watches the PIN field of ConsentPinVerificationActivity and checks the PIN once eight characters
 * are entered. A match logs success and finishes with RESULT_OK. A mismatch paints the field in
 * the brand color and shows the error layout. Outside the enroll workflow, failures are counted in
 * the activity's attemptCount, and the third one ends the screen with RESULT_CANCELED. For every
 * edit, onTextChanged runs before afterTextChanged, so the next keystroke restores the normal
 * colors and hides the error.
 */
package app.consent;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.ui.userconsent.ConsentPinVerificationActivity;

import eventlog.EventLogger;

import branding.BrandingConfig;

public final class PinTextWatcher
        implements TextWatcher {

    public final ConsentPinVerificationActivity pinActivity;

    public PinTextWatcher(ConsentPinVerificationActivity activity) {
        this.pinActivity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only a length of exactly 8 triggers verification; shorter input and longer text are both
        // ignored.
        if (pinActivity.pinView.length() == 8) {
            ConsentPinVerificationActivity activity= pinActivity;
            String maskedPin = activity.pinView.getText().toString();

            if (!TextUtils.isEmpty(maskedPin) && maskedPin.length() >= 8 && BlockIDSDK.getInstance().verifyPin(maskedPin)) {
                EventLogger.getInstance(activity).logEvent("Pin Verification", "Authentication Success");
                activity.setResult(Activity.RESULT_OK);
                activity.finish();

            } else {
                activity.pinView.setCursorColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));
                activity.pinView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));
                activity.pinView.setLineColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));
                activity.errorLayout.setVisibility(View.VISIBLE);

                // A null workflowType counts as not enrolling, so attempts are counted; in the
                // enroll workflow the user may retry without limit. Example: attemptCount 2
                // becomes 3 on the next failure, and the activity closes.
                if (activity.workflowType == null ||
                        !activity.workflowType.equals(ConsentPinVerificationActivity.WORKFLOW_TYPE.FROM_ENROLL_FRAG)) {
                    activity.attemptCount = activity.attemptCount + 1;
                    if (activity.attemptCount >= 3) {
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                        EventLogger.getInstance(activity).logEvent("Pin Verification", "Authentication Failed");
                        // Passing 0 for both animations closes the screen without a transition.
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
            ConsentPinVerificationActivity activity = pinActivity;
            activity.applyPinColors();
            activity.errorLayout.setVisibility(View.GONE);
    }
}
