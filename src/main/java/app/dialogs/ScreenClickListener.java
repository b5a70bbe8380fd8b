/*
 * Routes a view click to one of seven behaviours chosen by kind, casting the stored target to the
 * type that kind expects; any kind outside 0 to 5 is treated as the two-button error dialog. Each
 * case does one of three things: it forwards to a method on the target screen, rewrites a dialog's
 * state in place, or starts wallet creation and tenant registration through the SDK.
 */
package app.dialogs;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;
import com.ixdevik.kernel.ui.passport.EPassportChipInfoActivity;
import com.ixdevik.kernel.ui.restore.viaQR.WalletContentsQRActivity;
import com.ixdevik.kernel.ui.userconsent.ConsentPinVerificationActivity;
import com.ixdevik.kernel.utils.ErrorTwoButtonDialog;
import com.ixdevik.kernel.utils.SetupIdentityDialog;

import callbacks.ScreenCallback;
import app.push.TenantConfig;
import handlers.ActivityClickListener;

// Dispatches click handling for several screens and dialogs, selected by kind.
public final class ScreenClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ScreenClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Hides the registration controls and shows a progress state before creating the
            // wallet. It then registers a tenant, and a ScreenCallback of kind 9 on this activity
            // receives the result.
            case 0: {
                UserNotRegisterActivity act = (UserNotRegisterActivity) target;
                act.logoImage.setVisibility(View.INVISIBLE);
                act.titleText.setVisibility(View.INVISIBLE);
                act.scanTitleText.setVisibility(View.GONE);
                act.agreementText.setVisibility(View.INVISIBLE);
                act.recoverInfoText.setVisibility(View.INVISIBLE);
                act.recoverText.setVisibility(View.INVISIBLE);
                act.registerButton.setVisibility(View.INVISIBLE);
                act.progressBar.setVisibility(View.VISIBLE);
                act.pleaseWaitText.setVisibility(View.VISIBLE);
                BlockIDSDK.getInstance().initiateWallet();
                // Uses the configured default tenant, or else a new tenant copying the tag,
                // community and API of the application's current tenant.
                if (MainApplication.useDefaultTenant) {
                    BIDTenant tenant = TenantConfig.tenant;
                    BlockIDSDK.getInstance().registerTenant(tenant, new ScreenCallback(act, 9));
                } else {
                    BIDTenant newTenant = new BIDTenant(MainApplication.instance.tenant.getTag(), MainApplication.instance.tenant.getCommunity(), MainApplication.instance.tenant.getApi());
                    BlockIDSDK.getInstance().registerTenant(newTenant, new ScreenCallback(act, 9));
                }
                break;
            }
            case 1: {
                EnrollPinActivity act = (EnrollPinActivity) target;
                act.submitPin();
                break;
            }
            case 2: {
                EPassportChipInfoActivity act = (EPassportChipInfoActivity) target;
                act.finish();
                break;
            }
            case 3: {
                WalletContentsQRActivity act = (WalletContentsQRActivity) target;
                act.onBackPressed();
                break;
            }
            case 4: {
                ConsentPinVerificationActivity act = (ConsentPinVerificationActivity) target;
                // pinFilled acts as the reveal flag. When false, the PIN switches to plain digits
                // and the flag is set; when true, the password variation masks it again and the
                // flag clears. Each branch also swaps the toggle icon.
                if (!act.pinFilled) {
                    act.pinView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    act.showHideButton.setImageResource(2131230967);
                    act.pinFilled = true;
                } else {
                    act.pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    act.showHideButton.setImageResource(2131230974);
                    act.pinFilled = false;
                }
                break;
            }
            case 5: {
                // Notifies the listener first, then turns the dialog into a confirmation: the
                // later message and the OK button show, while the setup button, image and
                // maybe-later views hide.
                SetupIdentityDialog dlg = (SetupIdentityDialog) target;
                dlg.actionListener.onMaybeLater();
                dlg.messageView.setText(R.string.label_setup_biometric_later);
                dlg.okButton.setVisibility(View.VISIBLE);
                dlg.setupButton.setVisibility(View.GONE);
                dlg.placeholderImage.setVisibility(View.GONE);
                dlg.maybeLaterView.setVisibility(View.GONE);
                // The now-visible OK button is bound to an ActivityClickListener of kind 8 for
                // this dialog.
                dlg.okButton.setOnClickListener(new ActivityClickListener(dlg, 8));
                break;
            }
            default: {
                ErrorTwoButtonDialog dlg = (ErrorTwoButtonDialog) target;
                // Reports the click as the positive button to the dialog's own listener, then
                // dismisses it.
                dlg.onClickListener.onClick(dlg, Dialog.BUTTON_POSITIVE);
                dlg.dismiss();
                break;
            }
        }
    }
}
