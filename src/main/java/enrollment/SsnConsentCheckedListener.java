package enrollment;

import android.widget.CompoundButton;

import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;

/**
 * The SSN can be sent for verification only once the user has given consent.
 */
public final class SsnConsentCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final SSNEnrollmentActivity activity;

    public SsnConsentCheckedListener(SSNEnrollmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.continueButton.setEnabled(isChecked);
        // 2131230871 is btn_enabled, 2131230878 btn_disabled.
        activity.continueButton.setBackgroundResource(isChecked ? 2131230871 : 2131230878);
    }
}
