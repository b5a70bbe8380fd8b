/*
 * Routes every click through an int action code fixed at construction: onClick casts the stored
 * target to the screen that code expects and acts on it. Codes 0 to 8 each belong to one activity,
 * and any other code treats the target as a SetupIdentityDialog. Nothing checks that the target's
 * type matches the code, so a mismatch only shows up as a ClassCastException when the view is
 * clicked. WebViewActivity uses code 1 for its header back button.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;
import com.ixdevik.kernel.ui.login.PinVerificationActivity;
import com.ixdevik.kernel.ui.passport.EPassportChipInfoActivity;
import com.ixdevik.kernel.ui.restore.RestoreOptionsActivity;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.MnemonicPhraseActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreInfoPartTwoActivity;
import com.ixdevik.kernel.ui.restore.viaQR.WalletContentsQRActivity;
import com.ixdevik.kernel.ui.userconsent.ConsentPinVerificationActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.SetupIdentityDialog;

import app.push.BaseActivity;
import eventlog.EventLogger;
import strings.StringLookup;

/**
 * Listens for click events for various Views and acts on it.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick and never changes after construction.
     */
    public final int action;
    public final Object target;

    /**
     * The arguments are target then action. Callers must pair each action with a target of the
     * type its branch casts to.
     */
    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            // Opens the mnemonic phrase screen from the backup screen and passes the backup's
            // workflowType under K_FLOW, so the next screen runs in the same flow.
            case 0: {
                AccBackupActivity activity = (AccBackupActivity) target;
                Intent intent = new Intent(activity, MnemonicPhraseActivity.class);
                intent.putExtra("K_FLOW", activity.workflowType);
                activity.startActivity(intent);
                // animateForward runs before finish, after the next screen has been started.
                activity.animateForward();
                activity.finish();
                break;
            }
            case 1:
                ((WebViewActivity) target).onBackPressed();
                break;
            case 2: {
                // Toggle between showing and masking the entered PIN
                EnrollPinActivity activity = (EnrollPinActivity) target;
                // pinTextWatcher is detached while the input type and icon change and is
                // reattached afterwards. When textWatcherDisabled is true, the watcher is neither
                // removed nor added.
                if (!activity.textWatcherDisabled) {
                    activity.pinInput.removeTextChangedListener(activity.pinTextWatcher);
                }
                // Example: if isPinVisible is false, the input type becomes 2 (plain number
                // class), the shown icon is set and the flag becomes true. If it is true, the type
                // becomes 18 (number with the password variation, so digits are masked) and the
                // flag becomes false.
                boolean isEnrollPinShow = true;
                if (!activity.isPinVisible) {
                    activity.pinInput.setInputType(2);
                    activity.pinVisibilityIcon.setImageResource(2131230967);
                } else {
                    activity.pinInput.setInputType(18);
                    activity.pinVisibilityIcon.setImageResource(2131230974);
                    isEnrollPinShow = false;
                }
                activity.isPinVisible = isEnrollPinShow;
                if (!activity.textWatcherDisabled) {
                    activity.pinInput.addTextChangedListener(activity.pinTextWatcher);
                }
                break;
            }
            case 3: {
                Activity activity = (PinVerificationActivity) target;
                // Logs an event built from two encoded strings, then reports RESULT_CANCELED so
                // the caller treats the PIN check as abandoned.
                EventLogger.getInstance(activity).logEvent(StringLookup.decode(-156237104268907L), StringLookup.decode(-156172679759467L));
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            case 4: {
                EPassportChipInfoActivity activity = (EPassportChipInfoActivity) target;
                // On the last page (index itemCount - 1) the button closes the screen, and
                // otherwise it moves forward one page. Example: with 3 pages, current 2 finishes
                // the screen and current 0 moves to page 1.
                if (activity.pagerAdapter.getItemCount() - 1 == activity.viewPager.getCurrentItem()) {
                    activity.finish();
                } else {
                    ViewPager2 viewPager = activity.viewPager;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            }
            case 5: {
                BaseActivity activity = (RestoreOptionsActivity) target;
                // Back from the restore options screen passes the BACK_PRESS_RESTORE_OPTION_SCR
                // message to the BaseActivity reset routine instead of just closing.
                activity.resetAndShowUnregistered(ResetSDKMessages.BACK_PRESS_RESTORE_OPTION_SCR.getMessage());
                break;
            }
            case 6:
                ((RestoreInfoPartTwoActivity) target).onBackPressed();
                break;
            case 7: {
                WalletContentsQRActivity activity = (WalletContentsQRActivity) target;
                // Returns RESULT_CANCELED with an empty Intent. animateBack runs after finish
                // has been requested.
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
                activity.animateBack();
                break;
            }
            case 8:
                ((ConsentPinVerificationActivity) this.target).errorLayout.setVisibility(View.GONE);
                break;
            // Any action outside 0 to 8, negative values included, arrives here and requires a
            // SetupIdentityDialog target.
            default:
                ((SetupIdentityDialog) target).actionListener.onSetupIdentity();
                break;

        }
    }
}
