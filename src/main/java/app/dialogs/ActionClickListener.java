/*
 * Routes a view click to one of nine behaviours chosen by the kind passed to the constructor,
 * casting the stored target to the screen or dialog type that kind expects. Kinds 0 to 7 each have
 * their own case and any other value falls to the NFC settings branch, so a target whose type does
 * not match its kind ends in a ClassCastException on click. Several cases hand the click to a
 * listener held by a dialog and only then dismiss it, so that listener runs while the dialog is
 * still showing.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccBackupActivity;
import com.ixdevik.kernel.ui.restore.RestoreOptionsActivity;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.MnemonicPhraseActivity;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreAccountInfoActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreInfoPartOneActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.DialogDismissClickListener;
import com.ixdevik.kernel.ui.simbindingworkflow.SimBindingDismissListener;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SmsComposerDialog;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity;

import app.ui.listeners.DataTransferErrorDialog;

import config.ConfigHolder;
import branding.BrandingConfig;

// Dispatches click handling for several screens and dialogs, selected by kind.
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch taken in onClick; fixed at construction.
     */
    public final int kind;
    /**
     * Receiver of the click; its runtime type must match the type the branch for kind casts it to.
     */
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Picks a restore screen from the two branding flags. Both on opens the options
            // chooser, only mnemonic restore opens the wallet screen without animation, and only
            // QR restore opens the account info screen. With both off, the break skips
            // finishAffinity and leaves the screen as it is.
            case 0: {
                UserNotRegisterActivity act = (UserNotRegisterActivity) target;
                if (BrandingConfig.current.appConstants.isRestoreEnabled() && BrandingConfig.current.appConstants.isRestoreViaQREnabled()) {
                    Intent i = new Intent(act, RestoreOptionsActivity.class);
                    act.startActivity(i);
                    act.animateForward();
                } else if (BrandingConfig.current.appConstants.isRestoreEnabled()) {
                    Intent i = new Intent(act, RestoreWalletActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    act.startActivity(i);
                } else if (BrandingConfig.current.appConstants.isRestoreViaQREnabled()) {
                    Intent i = new Intent(act, RestoreAccountInfoActivity.class);
                    act.startActivity(i);
                    act.animateForward();
                } else {
                    break;
                }
                // Runs after startActivity so the new screen is already launched when this task's
                // activities are closed.
                act.finishAffinity();
                break;
            }
            case 1: {
                DataTransferErrorDialog dlg = (DataTransferErrorDialog) target;
                // Reports the click as the positive button to the dialog's own listener before
                // dismissing it.
                dlg.onClickListener.onClick(dlg, Dialog.BUTTON_POSITIVE);
                dlg.dismiss();
                break;
            }
            case 2: {
                ConfigHolder cd = (ConfigHolder) target;
                String enteredPin = cd.pinInput.getText().toString();
                // Empty input is never hashed, but the dialog is still dismissed below.
                if (!TextUtils.isEmpty(enteredPin)) {
                    // The SHA-256 hex digest of the entered PIN is compared with a fixed digest,
                    // and onProceed runs only on an exact match.
                    String hashedPin = BIDUtil.getSha256Hash(enteredPin);
                    String storedPin = "357bfaf34e7a0a3f7a5a46623bd473afc140312950dea633b5fee641ed58092e";
                    if (hashedPin.equals(storedPin)) {
                        cd.callback.onProceed();
                    }
                }
                // Dismissal happens whether or not the PIN matched.
                cd.dismiss();
                break;
            }
            case 3: {
                MnemonicPhraseActivity act = (MnemonicPhraseActivity) target;
                // In the registration workflow the SDK commits the wallet and the screen stays
                // open; from the more tab the screen closes; any other workflow type does nothing.
                if (act.workflowType.equals(AccBackupActivity.WORKFLOW_TYPE.REGISTRATION)) {
                    BlockIDSDK.getInstance().commitApplicationWallet();
                } else if (act.workflowType.equals(AccBackupActivity.WORKFLOW_TYPE.MORE_TAB)) {
                    act.finish();
                }
                break;
            }
            case 4: {
                RestoreInfoPartOneActivity act = (RestoreInfoPartOneActivity) target;
                act.onBackPressed();
                break;
            }
            case 5: {
                SimSelectionActivity act = (SimSelectionActivity) target;
                int noSimIndex = 0;
                int noSimCount = 0;
                String carrierName;
                // Counts unselected entries and keeps the index of the last selected one;
                // noSimIndex stays 0 when none is selected. With two entries and only the second
                // selected, the count is 1 and the index is 1.
                for (int z = 0; z < act.simDetails.size(); z++) {
                    if (!act.simDetails.get(z).selected) {
                        noSimCount++;
                    } else {
                        noSimIndex = z;
                    }
                }
                carrierName = act.simDetails.get(noSimIndex).carrierName;
                // Shows a toast when no entry is selected, or when the chosen carrier reports
                // emergency calls only or no service (compared ignoring case); otherwise the SMS
                // composer opens.
                if (noSimCount == act.simDetails.size() || carrierName.equalsIgnoreCase("emergency calls only") || carrierName.equalsIgnoreCase("No service")) {
                    Toast.makeText(act, act.getString(R.string.label_no_sim_detected_message), Toast.LENGTH_SHORT).show();
                } else {
                    SmsComposerDialog dialog = new SmsComposerDialog(act);
                    SimBindingDismissListener listener = new SimBindingDismissListener(act, 0);
                    // The OK button gets a listener that pairs the dialog with a sim-binding
                    // dismiss listener of kind 0.
                    dialog.okButton.setOnClickListener(new DialogDismissClickListener(dialog, listener));
                    dialog.show();
                }
                break;
            }
            case 6: {
                SimVerificationActivity act = (SimVerificationActivity) target;
                act.exitToHome();
                break;
            }
            case 7: {
                ErrorDialog dlg = (ErrorDialog) target;
                // Fires the dialog's dismiss listener directly before dismissing it.
                dlg.onDismissListener.onDismiss(dlg);
                dlg.dismiss();
                break;
            }

            // Reached for every kind outside 0 to 7, not just 8; opens the system NFC settings
            // screen from the prompt activity.
            default: {// 8
                YubiKeyPromptActivity promptActivity = (YubiKeyPromptActivity) target;
                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                promptActivity.startActivity(intent);
            }
        }
    }
}
