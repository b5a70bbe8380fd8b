/*
 * Reacts to an error dialog closing by running one of nine host-specific follow-ups, chosen by the
 * integer action fixed at construction. Each branch casts host to the activity type that code
 * expects and dismisses the stored dialog. It then finishes, navigates or starts new work on that
 * activity. The DialogInterface passed to onDismiss is never read. Codes 0 to 8 have their own
 * branches and any other value takes the credential-deletion path, so pairing a code with the
 * wrong host type throws ClassCastException when the dialog closes.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.IDPWebViewActivity;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.ui.passport.EPassportScanningActivity;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;
import com.ixdevik.kernel.ui.restore.viaQR.WalletContentsQRActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VCDetailActivity;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import app.push.BaseActivity;
import app.callbacks.MultiCallbackHandler;
import eventlog.EventLogger;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dismiss listener for error dialogs shown by several activities; {@code action} selects the behaviour.
 */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {

    /**
     * Branch selector read on each dismiss: 0 to 8 pick a specific host, and any other value
     * selects the VCDetailActivity path.
     */
    public final int action;

    /**
     * Cast to a concrete activity inside the chosen branch, so its runtime type must match the
     * action code.
     */
    public final BaseActivity host;

    /**
     * Dismissed by every branch; it is kept apart from the interface handed to onDismiss.
     */
    public final ErrorDialog dialog;

    public ActivityDismissListener(BaseActivity host, ErrorDialog dialog, int action) {
        this.action = action;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface subjectDialog) {
        // Every case ends in return, so no branch falls through into the next.
        switch (action) {
            case 0: {
                IDPWebViewActivity activity = (IDPWebViewActivity) host;
                Dialog dialog = this.dialog;
                int initialState = IDPWebViewActivity.initialState;
                // The dialog is dismissed before finish so it is not left attached to a closing
                // window; animateBack then plays the exit transition.
                dialog.dismiss();
                activity.finish();
                activity.animateBack();
                return;
            }
            case 1: {
                HomeActivity activity = (HomeActivity) host;
                Dialog dialog = this.dialog;
                // The prompt flag is cleared before the user leaves for settings, so later checks
                // of it see the prompt as not shown.
                activity.notificationPromptShown = false;
                dialog.dismiss();
                PermissionUtils.openAppSettings(activity);
                return;
            }
            case 2: {
                VIDToBIDDataTransferActivity activity = (VIDToBIDDataTransferActivity) host;
                Dialog dialog = this.dialog;
                boolean restoreStarted = VIDToBIDDataTransferActivity.restoreStarted;
                // The static flag is shared by all instances; it is cleared before the SDK reset
                // so a later attempt in the same process does not see this one as still running.
                VIDToBIDDataTransferActivity.restoreStarted = false;
                dialog.dismiss();
                // The reset with the data-transfer reason must come first; restoreWallet2 is
                // called only afterwards, on the reset SDK.
                MainApplication.resetSdk(ResetSDKMessages.RESET_BLOCKID_DURING_DATA_TRANSFER.getMessage());
                activity.restoreWallet2();
                return;
            }
            case 3: {
                DocumentScanActivity activity = (DocumentScanActivity) host;
                Dialog dialog = this.dialog;
                String CAMERA_PERMISSIONS[] = DocumentScanActivity.CAMERA_PERMISSIONS;
                dialog.dismiss();
                activity.finish();
                activity.animateBack();
                return;
            }
            case 4: {
                // Unlike cases 0, 3 and 5, this branch finishes without animateBack.
                Activity activity = (EPassportScanningActivity) host;
                Dialog dialog = this.dialog;
                int DEFAULT_VALUE = EPassportScanningActivity.DEFAULT_VALUE;
                dialog.dismiss();
                activity.finish();
                return;
            }
            case 5: {
                RestoreWalletWithLiveIDInfo activity = (RestoreWalletWithLiveIDInfo) host;
                Dialog dialog = this.dialog;
                String cameraPermissions[] = RestoreWalletWithLiveIDInfo.cameraPermissions;
                // The localized failure text is embedded as "Fail (Message: ...)" so the log
                // records what the user saw before the screen closes.
                EventLogger.getInstance(activity).logEvent("Wallet Creation via Restoration by LiveID Selfie", "Fail (Message: " + activity.getString(R.string.label_wallet_recovery_fail_message) + ")");
                dialog.dismiss();
                activity.finish();
                activity.animateBack();
                return;
            }
            case 6: {
                WalletContentsQRActivity activity = (WalletContentsQRActivity) host;
                Dialog dialog = this.dialog;
                int screenWidthPx = WalletContentsQRActivity.screenWidthPx;
                dialog.dismiss();
                // The caller that started this screen for a result receives RESULT_CANCELED with
                // an empty Intent.
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
                activity.animateBack();
                return;
            }
            case 7: {
                SimSelectionActivity activity = (SimSelectionActivity) host;
                Dialog dialog = this.dialog;
                int DEFAULT_CODE = SimSelectionActivity.DEFAULT_CODE;
                dialog.dismiss();
                activity.exitToNext();
                return;
            }
            case 8: {
                ScanQRCodeActivity activity = (ScanQRCodeActivity) host;
                Dialog dialog = this.dialog;
                int NO_TAG = ScanQRCodeActivity.NO_TAG;
                dialog.dismiss();
                activity.showMagicLinkRequired();
                return;
            }
            default: {
                // Any action outside 0 to 8 lands here and unregisters the verified credential
                // shown on VCDetailActivity.
                VCDetailActivity activity = (VCDetailActivity) host;
                Dialog dialog = this.dialog;
                activity.deleteIcon.setClickable(true);
                dialog.dismiss();
                // The content is hidden and the progress views are shown before the request
                // starts, while the user waits for the SDK.
                activity.childLayout.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.waitText.setVisibility(View.VISIBLE);
                try {
                    // vcJson must be a JSON object with string fields id and proofedBy. Bad JSON
                    // or a missing field throws JSONException, which skips the request and leaves
                    // the progress views visible.
                    JSONObject jsonObject = new JSONObject(activity.vcJson);
                    String id = jsonObject.getString("id");
                    String proofedBy = jsonObject.getString("proofedBy");
                    // LinkedHashMap keeps insertion order, so the request lists id, category (the
                    // misc_document name), proofedBy, then the fixed type verified_credential.
                    LinkedHashMap<String, Object> paramMap = new LinkedHashMap();
                    paramMap.put("id", id);
                    paramMap.put("category", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
                    paramMap.put("proofedBy", proofedBy);
                    paramMap.put("type", "verified_credential");
                    // The SDK reports completion to a MultiCallbackHandler built with this
                    // activity and the code 18.
                    BlockIDSDK.getInstance().unRegisterDocument(activity, paramMap, new MultiCallbackHandler(activity, 18));
                } catch (JSONException e) {
                    // Malformed credential data: nothing is unregistered.
                }
                return;
            }
        }
    }
}
