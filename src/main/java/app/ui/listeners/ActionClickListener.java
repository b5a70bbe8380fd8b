/*
 * Routes a view click to one screen or dialog, chosen by the action code fixed at construction.
 * Each code casts target to one type, so callers must pair them: 0 a DataTransferErrorDialog, 1 a
 * LoginActivity, 2 a VerifyWalletLiveIDActivity, 3 a MnemonicPhraseActivity, 4 a
 * RestoreAccountInfoActivity, 5 an ErrorDialog, and any other value a YubiKeyPromptActivity. A
 * mismatched pair fails with a ClassCastException at click time, not at construction.
 */
package app.ui.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.restore.VerifyWalletLiveIDActivity;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.MnemonicPhraseActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreAccountInfoActivity;
import com.ixdevik.kernel.ui.restore.viaQR.ScanWalletContentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ToastManager;
import com.yubico.yubikit.android.ui.PromptActivityAccess;
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which kind of target the click is handled for
    public final int action;
    /**
     * Screen or dialog the click acts on; its runtime type must match the type that action casts
     * it to.
     */
    public final Object target;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                DataTransferErrorDialog dialog = (DataTransferErrorDialog) target;
                // The dismiss listener is called by hand before dismiss(), because
                // DataTransferErrorDialog keeps it in a plain field and never passes it to
                // setOnDismissListener, so dismiss() alone would not run it.
                dialog.onDismissListener.onDismiss(dialog);
                dialog.dismiss();
                break;
            }
            case 1: {
                LoginActivity activity = (LoginActivity) target;
                LoginActivity.LoginOption loginOption = LoginActivity.LoginOption.LOGIN_DEVICE_AUTH;
                // When device authentication is unavailable the click does nothing; otherwise the
                // choice is recorded before performLogin runs with the device-auth option.
                if (activity.deviceAuthAvailable) {
                    activity.deviceAuthSelected = true;
                    activity.performLogin(loginOption, true);
                }
                break;
            }
            case 2: {
                VerifyWalletLiveIDActivity activity = (VerifyWalletLiveIDActivity) target;
                int i = VerifyWalletLiveIDActivity.defaultFlag;
                activity.onBackPressed();
                break;
            }
            case 3: {
                MnemonicPhraseActivity activity = (MnemonicPhraseActivity) target;
                boolean copySuccess = false;
                // Every comma is removed and then the first and last characters are dropped, so a
                // text of [alpha, beta, gamma] becomes alpha beta gamma.
                String mnemonicStr = activity.mnemonicWords.toString().replace(",", "");
                String _6thWord = mnemonicStr.substring(1, mnemonicStr.length() - 1);

                // Any failure while reaching the clipboard leaves copySuccess false, which selects
                // the error message and toast type below.
                try {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("msg", _6thWord);
                    clipboard.setPrimaryClip(clip);
                    copySuccess = true;
                } catch (Exception ignored) {
                }
                ToastManager toastManager = ToastManager.getInstance();
                String message;
                ToastManager.ToastType toastType;
                if (copySuccess) {
                    message = activity.getResources().getString(R.string.label_mnemonic_copy_success);
                    toastType = ToastManager.ToastType.TOAST_TYPE_SUCCESS;
                } else {
                    message = activity.getResources().getString(R.string.label_mnemonic_copy_error);
                    toastType = ToastManager.ToastType.TOAST_TYPE_ERROR;
                }
                toastManager.show(activity, message, toastType, Gravity.BOTTOM);
                break;
            }
            case 4: {
                RestoreAccountInfoActivity activity = (RestoreAccountInfoActivity) target;
                int i = RestoreAccountInfoActivity.DEFAULT_CODE;
                Intent intent = new Intent(activity, ScanWalletContentActivity.class);
                activity.startActivity(intent);
                activity.animateForward();
                break;
            }
            case 5: {
                ErrorDialog dialog = (ErrorDialog) target;
                // As with action 0, the dialog's stored dismiss listener runs first and the dialog
                // is dismissed after it.
                dialog.onDismissListener.onDismiss(dialog);
                dialog.dismiss();
                break;
            }
            default: {
                // Reached by every action other than 0 to 5: the pending YubiKey command is
                // cancelled and the prompt closes, reporting RESULT_CANCELED to its caller.
                YubiKeyPromptActivity activity = (YubiKeyPromptActivity) target;
                PromptActivityAccess.getCommandState(activity).cancel();
                activity.setResult(android.app.Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
        }
    }
}
