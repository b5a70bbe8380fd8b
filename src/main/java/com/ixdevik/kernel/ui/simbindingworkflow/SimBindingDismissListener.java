/*
 * Handles a dialog's dismissal in one of two ways, chosen by the action code given at
 * construction. Action 0 treats the host as a SimSelectionActivity. It finds the chosen SIM, reads
 * its ICCID when phone-state permission is held, and hands the session data to
 * SimVerificationActivity before finishing the host. Any other action treats the host as a
 * VerifiableCredentialsActivity, cancels it and sends it home, so the code must match the host's
 * real type or the cast throws.
 */
package com.ixdevik.kernel.ui.simbindingworkflow;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity;

import java.util.List;

import app.push.BaseActivity;
import androidx.core.content.ContextCompat;

public final class SimBindingDismissListener implements DialogInterface.OnDismissListener {
    public final BaseActivity host;
    /**
     * Selects the branch in onDismiss; only 0 is tested explicitly.
     */
    public final int action;

    public SimBindingDismissListener(BaseActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (action) {
            case 0:
                SimSelectionActivity host = (SimSelectionActivity) this.host;
                int simPort = 0;
                // The last selected entry wins, and with nothing selected simPort stays 0, the
                // first SIM; for example, entries [false, true] give 1.
                for (int i = 0; i < host.simDetails.size(); i++) {
                    if (host.simDetails.get(i).selected) {
                        simPort = i;
                    }
                }

                if (ContextCompat.checkSelfPermission(host, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    SubscriptionManager subscriptionManager = SubscriptionManager.from(host.getApplicationContext());
                    List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    // simPort indexes the active subscription list, so this relies on that list
                    // having the same order as simDetails; without the permission unusedText3
                    // keeps its earlier value.
                    host.unusedText3 = subscriptionInfoList.get(simPort).getIccId();
                }

                Intent intent = new Intent(host, SimVerificationActivity.class);
                intent.putExtras(host.getIntent().getExtras());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("K_SESSION_ID", host.unusedText);
                intent.putExtra("K_SESSION_URL", host.unusedText2);
                intent.putExtra("K_DEVICE_ID", host.unusedText3);
                intent.putExtra("K_IS_FROM_APP_AUTH", host.fromAppAuth);
                intent.putExtra("K_IS_FROM_LOGIN", host.fromLogin);
                intent.putExtra("K_SMS_SERVICE_NUMBER", host.smsServiceNumber);
                intent.putExtra("K_TENANT_NAME", host.permissionAlertArg);
                // Clears any pending deep link before the hand-off.
                DeepLinkActivity.deepLinkUrl = null;
                host.startActivity(intent);
                host.finish();
                break;
            default:
                VerifiableCredentialsActivity host2 = (VerifiableCredentialsActivity) this.host;
                host2.setResult(Activity.RESULT_CANCELED);
                host2.goHome();
        }
    }
}
