/*
 * Routes callbacks from the SDK, camera and event-store code to one target object, with the
 * integer kind choosing the handler where several uses share one interface method. Each instance
 * is built with a target and a kind. Each interface method casts target to the type that method
 * expects and forwards the result to it. The restore, account-removal and RFID callbacks ignore
 * the kind, while API responses, cursor functions and future resolvers branch on it. A target
 * whose type does not match the cast for its kind fails with a ClassCastException.
 */
package app.callbacks;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.camera.view.PreviewView;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.rfidScanner.IRFIDScanResponseListener;
import com.ixdevik.blockid.sdk.rfidScanner.RFIDScannerHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.ui.manageaccount.ManageAccountsPopup;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;
import com.ixdevik.kernel.utils.Accounts;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.NotificationViews;

import eventlog.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import java.util.stream.Collectors;

public final class CallbackAdapter3
        implements CallbackToFutureAdapter.Resolver,
        androidx.arch.core.util.Function,
        ApiResponseCallback,
        IRFIDScanResponseListener,
        BlockIDSDK.UserAccountsRemovedCallback,
        BlockIDSDK.RestoreWalletWithLiveIDCallback {
    /**
     * Selects the branch in apiResponse, apply and attachCompleter; any value not matched there
     * falls to that switch's default branch.
     */
    public final int kind;
    /**
     * The callback receiver; its runtime type must match the cast in whichever method and branch
     * the kind leads to.
     */
    public final Object target;

    public CallbackAdapter3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onRestoreWalletWithLiveIDResponse(boolean success, ErrorManager.ErrorResponse response) {
        // On failure the progress indicator is hidden first. A connection error then shows the
        // offline dialog, a user cancel closes the screen with a back animation, and any other
        // code shows a recovery-failure dialog whose dismiss listener gets the activity. Only the
        // first two failure paths log an event. On success the SDK is put in restore mode and the
        // screen's tenant is registered, with the result going to a MultiCallbackHandler of kind
        // 14.
        RestoreWalletWithLiveIDInfo f = (RestoreWalletWithLiveIDInfo) this.target;
        Objects.requireNonNull(f);
        if (!success) {
            f.hideProgress();
            if (response.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                // An empty message is written as "null", so the log reads "Message: null" rather
                // than an empty value.
                EventLogger.getInstance(f).logEvent("Wallet Creation via Restoration by LiveID Selfie", "Fail (Code: " + response.getCode() + ", Message: " + (TextUtils.isEmpty(response.getMessage()) ? null : response.getMessage()) + ")");
                f.showOfflineDialog();
            } else if (response.getCode() == ErrorManager.LiveIDSelfie.CANCELED.getCode()) {
                EventLogger.getInstance(f).logEvent("Wallet Creation via Restoration by LiveID Selfie", "Fail (Code: " + response.getCode() + ", Message: " + (TextUtils.isEmpty(response.getMessage()) ? null : response.getMessage()) + ")");
                f.finish();
                f.animateBack();
            } else {
                ErrorDialog errorDialog = new ErrorDialog(f);
                errorDialog.showErrorWithButton(resources.ResourceHelper.getDrawable(f, 2131231019), f.getString(R.string.label_wallet_recovery_fail), f.getString(R.string.label_wallet_recovery_fail_message), f.getString(R.string.label_ok), new app.dialogs.ActivityDismissListener(f, errorDialog, 5));
            }
        } else {
            EventLogger.getInstance(f).logEvent("Wallet Creation via Restoration by LiveID Selfie", "Success");
            // Called before registerTenant, so the tenant registration starts with the SDK already
            // in restore mode.
            BlockIDSDK.getInstance().setRestoreMode();
            final BIDTenant tenant = f.getTenant();
            BlockIDSDK.getInstance().registerTenant(tenant, new MultiCallbackHandler(f, 14));
        }
    }

    /*
     * Logs the removed accounts, refreshes the selected account and tells the user which accounts were removed.
     * */
    @Override
    public final void onUserAccountsRemoved(boolean success, List<BIDLinkedAccount> list, ErrorManager.ErrorResponse errorResponse) {
        // Nothing happens when success is false; the list is only read on success.
        UserHomeFragment userHomeFragment = (UserHomeFragment) this.target;
        Objects.requireNonNull(userHomeFragment);
        if (success) {
            // Logs one event per removed account, each carrying that account's origin and user id
            // serialized as JSON.
            for (int i = 0; i < list.size(); i++) {
                EventLogger eventLogger = EventLogger.getInstance(userHomeFragment.getActivity());
                Gson gson = new Gson();
                eventLogger.logEvent("Account Removed - removed orphan account", gson.toJson(new Accounts(list.get(i).getOrigin(), list.get(i).getUserId())));
            }
            // The UI refresh and the notification only run while the SDK is unlocked; otherwise
            // only the logging above takes effect.
            if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
                // Reloads the linked accounts after the removal; a null or empty result clears the
                // labels, the logo and the SDK's selected account.
                userHomeFragment.linkedAccounts = (List) androidx.fragment.app.x0_2.g();
                List<BIDLinkedAccount> linkedAccounts = userHomeFragment.linkedAccounts;
                if (linkedAccounts == null || linkedAccounts.isEmpty()) {
                    userHomeFragment.updateAccountLabels(null, null, null, false);
                    userHomeFragment.updateSelectedLogo(null);
                    BlockIDSDK.getInstance().setSelectedAccount(null);
                    userHomeFragment.refreshPagerTabs();
                } else if (!list.isEmpty()) {
                    // With accounts left and at least one removed, the labels and logo are redrawn
                    // from the SDK's currently selected account.
                    BIDLinkedAccount dataObject = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
                    if (dataObject != null) {
                        userHomeFragment.updateAccountLabels(dataObject.getUserId(), dataObject.getOrigin().getTag(), dataObject.getOrigin().getCommunity(), true);
                        userHomeFragment.updateLogoForAccount(null, dataObject, 0);
                        userHomeFragment.refreshPagerTabs();
                    }
                }
                if (!list.isEmpty()) {
                    List<BIDLinkedAccount> currentAccounts = userHomeFragment.linkedAccounts;
                    androidx.fragment.app.FragmentActivity activity = userHomeFragment.getActivity();
                    int bottom = userHomeFragment.logoCard.getBottom();
                    boolean biometricEnabled = userHomeFragment.biometricEnabled;
                    // Creates the shared popup if none exists, so it can be dismissed before the
                    // notification is shown.
                    if (ManageAccountsPopup.currentInstance == null) {
                        ManageAccountsPopup.currentInstance = new ManageAccountsPopup(activity, bottom, biometricEnabled);
                    }
                    ManageAccountsPopup.currentInstance.dismiss();
                    // Exactly one notification is shown per call. If no accounts remain and
                    // exactly one was removed, the single-account message at the end is used;
                    // otherwise the removed accounts are grouped by origin. Example: two removed
                    // accounts of the same origin form one group and give the ids joined as "a,
                    // b"; removals from two origins give the message naming the first id, with the
                    // list passed along.
                    if ((currentAccounts != null && !currentAccounts.isEmpty()) || list.size() != 1) {
                        Map<com.ixdevik.blockid.sdk.datamodel.BIDOrigin, List<BIDLinkedAccount>> mappedAccounts = new HashMap<>();
                        for (BIDLinkedAccount account : list) {
                            // Groups by origin using the origin's equals and hashCode, creating
                            // the list on first sight.
                            mappedAccounts.computeIfAbsent(account.getOrigin(), origin -> new ArrayList<>()).add(account);
                        }
                        if (mappedAccounts.size() == 1) {
                            String collect = list.stream().map(bidLinkedAccount -> bidLinkedAccount.getUserId()).collect(Collectors.joining(", "));
                            NotificationViews.showNotification(list.size() == 1 ? userHomeFragment.getString(R.string.label_account_removed) : userHomeFragment.getString(R.string.label_accounts_removed), collect + " account linked to " + list.get(0).getOrigin().tag + " were removed from the app.", false, null);
                            return;
                        }
                        NotificationViews.showNotification(userHomeFragment.getString(R.string.label_accounts_removed), list.get(0).getUserId() + " and other user accounts were removed from the app.", true, list);
                        return;
                    }
                    // Reached only when no linked accounts remain and exactly one account was
                    // removed.
                    NotificationViews.showNotification(userHomeFragment.getString(R.string.label_account_removed), list.get(0).getUserId() + " account linked to " + list.get(0).getOrigin().tag + " was removed from the app.", false, null);
                }
            }
        }
    }

    @Override
    public final void apiResponse(boolean success, String result, ErrorManager.ErrorResponse errorResponse, Object extra) {
        // Kind 6 goes to the global-configuration handler, kind 7 to the KYC handler, and any
        // other kind to document verification; extra is cast to String in every branch.
        switch (this.kind) {
            case 6:
                BlockIDSDK.onGlobalConfigurationsResult((BlockIDSDK) this.target, success, result, errorResponse, (String) extra);
                return;
            case 7:
                BlockIDSDK.dispatchKYCResponse((BlockIDSDK.KYCCallback) this.target, success, result, errorResponse, (String) extra);
                return;
            default:
                BlockIDSDK.deliverDocumentVerifyResult((BlockIDSDK.IVerifyDocumentListener) this.target, success, result, errorResponse, (String) extra);
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        // Kind 2 ignores obj and passes target with the STREAMING state; kind 4 and the default
        // both treat obj as a cursor and read it to the end.
        switch (this.kind) {
            case 2:
                androidx.camera.view.a_2.a(this.target, PreviewView.StreamState.STREAMING);
                return null;
            case 4:
                Map map = (Map) this.target;
                Cursor cursor2 = (Cursor) obj;
                // Column 0 is a row id and columns 1 and 2 a key/value pair; each pair is added to
                // a set kept per row id in the target map, and the set is created the first time
                // that id appears. For example, rows (5,"a","1") and (5,"b","2") leave key 5
                // mapped to a set holding both pairs.
                while (cursor2.moveToNext()) {
                    long rowId = cursor2.getLong(0);
                    Set set = (Set) map.get(Long.valueOf(rowId));
                    if (set == null) {
                        set = new HashSet();
                        map.put(Long.valueOf(rowId), set);
                    }
                    String key = cursor2.getString(1);
                    String value = cursor2.getString(2);
                    set.add(new EventMetadata(key, value));
                }
                return null;
            default:
                SQLiteEventStore store = (SQLiteEventStore) this.target;
                Cursor cursor = (Cursor) obj;
                Objects.requireNonNull(store);
                while (cursor.moveToNext()) {
                    // Records one dropped-event entry per row with reason MESSAGE_TOO_OLD, passing
                    // column 0 as the int argument and column 1 as the string argument.
                    store.recordLogEventDropped(cursor.getInt(0), LogEventDropped.Reason.MESSAGE_TOO_OLD, cursor.getString(1));
                }
                return null;
        }
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // The returned string only labels the future; the completer is finished later by the
        // dispatched task, the torch control or the stored slot.
        int selected = this.kind;
        if (selected == 0) {
            CameraImpl camera = (CameraImpl) this.target;
            Objects.requireNonNull(camera);
            try {
                // If the executor rejects the task, the future fails right away instead of never
                // completing.
                camera.executor.execute(new DispatchTask(camera, completer, 0));
            } catch (RejectedExecutionException e) {
                completer.setException(new RuntimeException("Unable to check if MeteringRepeating is attached. Camera executor shut down."));
            }
            return "isMeteringRepeatingAttached";
        } else if (selected == 1) {
            ((CameraControlImpl) this.target).torchControl.enableTorch(completer, true);
            return "TorchOn";
        } else {
            // Any other kind stores the completer so it can be completed later.
            androidx.camera.view.f_2.k(this.target).set(completer);
            return "textureViewImpl_waitForNextFrame";
        }
    }

    @Override
    public final void onRFIDResponse(LinkedHashMap linkedHashMap, ErrorManager.ErrorResponse errorResponse) {
        ((RFIDScannerHelper) this.target).handleNewIntentResult(linkedHashMap, errorResponse);
    }

}
