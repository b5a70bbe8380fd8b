package app.callbacks;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.dataTransfer.BIDToVIDDataTransferActivity;
import com.ixdevik.kernel.ui.registerationscreen.RegisterTenant;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;

import app.consent.ConsentScreenAdapter;
import app.dialogs.ScreenClickListener;

/**
 * Posted work for several screens; kind picks the branch and the types of target and argument.
 */
public final class DelayedDismissRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DelayedDismissRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // A scanned tenant QR {tag, version, api, community}: register with that tenant
                // instead of the default one, the same way the register button does.
                UserNotRegisterActivity activity = (UserNotRegisterActivity) target;
                String qrData = (String) argument;
                RegisterTenant registerTenant = null;
                try {
                    registerTenant = BIDUtil.JSONStringToObject(qrData, RegisterTenant.class);
                } catch (Exception ignored) {
                }
                if (registerTenant == null || TextUtils.isEmpty(registerTenant.getTag()) || TextUtils.isEmpty(registerTenant.getApi())) {
                    activity.qrErrorText.setVisibility(View.VISIBLE);
                    activity.qrScannerHelper.startQRScanning();
                    return;
                }
                activity.qrErrorText.setVisibility(View.GONE);
                activity.qrLayout.setVisibility(View.GONE);
                activity.registerLayout.setVisibility(View.VISIBLE);
                MainApplication.useDefaultTenant = false;
                MainApplication.instance.tenant = registerTenant;
                new ScreenClickListener(activity, 0).onClick(null);
                break;
            }
            case 5: {
                // The transfer is acknowledged and the SDK reset: close the dialog and the app.
                BIDToVIDDataTransferActivity activity = (BIDToVIDDataTransferActivity) target;
                Dialog dialog = (Dialog) argument;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                activity.finishAffinity();
                break;
            }
            default: {
                // Every consent row is in place: show them.
                UserConsentActivity activity = (UserConsentActivity) target;
                activity.hideProgress();
                activity.userInfoList.setLayoutManager(new LinearLayoutManager(activity));
                activity.userInfoList.setAdapter(new ConsentScreenAdapter(activity, activity.consentViews));
                break;
            }
        }
    }
}
