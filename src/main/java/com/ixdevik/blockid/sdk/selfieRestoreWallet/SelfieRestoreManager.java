/*
 * Keeps one lazily created instance that starts LiveIDSelfieScannerActivity and relays its outcome
 * to a caller's callback. launch stores the callback, then starts the activity with the tenant and
 * key pair serialized to JSON and the device id and scopes as plain extras. The activity later
 * calls deliverResult, which forwards to the stored callback, so launch must run before any
 * delivery.
 */
package com.ixdevik.blockid.sdk.selfieRestoreWallet;

import android.content.Context;
import android.content.Intent;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

public class SelfieRestoreManager {

    private static SelfieRestoreManager instance;
    /**
     * Only one callback is held: a second launch replaces the first, and the earlier caller
     * receives no result.
     */
    private RestoreCallback callback;

    private SelfieRestoreManager() {

    }

    public static SelfieRestoreManager getInstance() {
        if (instance == null) {
            instance = new SelfieRestoreManager();
        }
        return instance;
    }

    private void startActivityWithExtras(Context context, BIDTenant tenant, APIKeyPair keyPair, String dvcID, String scopes) {
        Intent intent = new Intent(context, LiveIDSelfieScannerActivity.class);
        intent.putExtra(LiveIDSelfieScannerActivity.K_DVC_ID, dvcID);
        intent.putExtra(LiveIDSelfieScannerActivity.K_TENANT, BIDUtil.objectToJSONString(tenant, true));
        intent.putExtra(LiveIDSelfieScannerActivity.K_KEYPAIR, BIDUtil.objectToJSONString(keyPair, true));
        intent.putExtra(LiveIDSelfieScannerActivity.K_SCOPES, scopes);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public void launch(Context context, BIDTenant tenant, APIKeyPair keyPair, String dvcID,
                       String scopes, RestoreCallback callback) {
        // Writes through the static instance, which is the same object launch is called on once
        // getInstance has created it.
        instance.callback = callback;
        startActivityWithExtras(context, tenant, keyPair, dvcID, scopes);
    }

    public void deliverResult(boolean result, String restoreWalletData, ErrorManager.ErrorResponse errorResponse) {
        // Forwards success flag, wallet data and error unchanged; launch must have set a callback
        // first.
        instance.callback.onResult(result, restoreWalletData, errorResponse);
    }

    public interface RestoreCallback {
        void onResult(boolean result, String restoreWalletData, ErrorManager.ErrorResponse response);
    }
}
