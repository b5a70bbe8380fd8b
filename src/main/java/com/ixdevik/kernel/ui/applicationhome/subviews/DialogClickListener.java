/*
 * Handles clicks for three kinds of target, chosen by an int action code. Code 0 forwards a back
 * press to AccountOTPActivity. Code 1 counts rapid taps on RestoreOptionsActivity and opens a
 * ConfigHolder dialog on the fifth. Any other code dismisses the target as a Dialog. The tap count
 * and last-tap time are stored on the activity, so they carry over from one listener call to the
 * next.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.restore.RestoreOptionsActivity;

import app.callbacks.CallbackHandler;
import config.ConfigHolder;

/**
 * Listens for click events for various Views and acts on it.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                ComponentActivity activity = (AccountOTPActivity) target;
                activity.onBackPressed();
                break;
            }
            case 1: {
                // Five quick taps open the live ID selfie restore dialog
                RestoreOptionsActivity activity = (RestoreOptionsActivity) target;
                // A tap extends the streak only if it comes within 500 ms of the previous tap.
                // Otherwise the count restarts at 1. Example: taps at 0, 300, 700, 1000 and 1400
                // ms count 1 to 5. A 600 ms gap resets the count to 1.
                if (activity.attemptCount > 0 && System.currentTimeMillis() - activity.lastClickTime < 500L) {
                    activity.attemptCount++;
                } else {
                    activity.attemptCount = 1;
                }
                activity.lastClickTime = System.currentTimeMillis();
                // The test is equality, so only the fifth tap opens the dialog. A sixth quick tap
                // makes 6, and nothing happens until the streak restarts.
                if (activity.attemptCount == 5) {
                    activity.configHolder = new ConfigHolder(activity, activity.getString(R.string.label_restore_wallet_using_liveid_selfie),
                            new CallbackHandler(activity, 9));
                    // The params are copied from the dialog window, widened to full width with
                    // content height, and applied after show().
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(activity.configHolder.getWindow().getAttributes());
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    activity.configHolder.setCancelable(true);
                    activity.configHolder.show();
                    activity.configHolder.getWindow().setAttributes(params);
                }
                break;
            }
            default:
                ((Dialog) target).dismiss();
                break;

        }
    }
}
