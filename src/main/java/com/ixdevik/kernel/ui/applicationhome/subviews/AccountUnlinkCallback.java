/*
 * Handles the result of an account unlink request made from the manage-accounts popup. It first
 * stops the progress indicator on that popup row. On success it logs the removal, shows a
 * confirmation dialog and schedules a DelayedAccountRefresh two seconds later, passing on the same
 * popup, position, account, avatar, label and notify values. On failure it picks one response by
 * error code: an offline dialog, an error toast followed by a redirect to login, or a generic
 * error dialog.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.manageaccount.ManageAccountsPopup;
import com.ixdevik.kernel.utils.Accounts;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;

import app.push.BaseActivity;
import app.dialogs.ResultDismissListener;
import eventlog.EventLogger;

/**
 * Callback executed when unlinking an account via BlockIDSDK.
 * Handles UI updates, account list refresh, logo changes, and error messaging.
 */
public final class AccountUnlinkCallback implements BlockIDSDK.UnlinkAccountCallback {
    /**
     * All fields are fixed at construction and are passed unchanged to DelayedAccountRefresh on
     * success; position is the adapter row whose progress state is reset.
     */
    public final UserHomeFragment fragment;
    public final ManageAccountsPopup popup;
    public final int position;
    public final BIDLinkedAccount account;
    public final Bitmap avatar;
    public final String label;
    public final boolean notify;

    public AccountUnlinkCallback(UserHomeFragment fragment, ManageAccountsPopup popup, int position,
                          BIDLinkedAccount account, Bitmap avatar, String label, boolean notify) {
        this.fragment = fragment;
        this.popup = popup;
        this.position = position;
        this.account = account;
        this.avatar = avatar;
        this.label = label;
        this.notify = notify;
    }

    @Override
    public void onUnlinkAccount(boolean b, ErrorManager.ErrorResponse errorResponse) {
        // The progress flag is cleared and the row is redrawn before branching, so the spinner
        // stops whether the unlink succeeded or failed.
        popup.adapter.showProgress = false;
        popup.adapter.notifyItemChanged(position);
        if (b) {
            // The event payload is the account's origin and user ID, serialized to JSON with Gson.
            EventLogger.getInstance(fragment.getActivity()).logEvent(
                    "Account Removed - removed Manually",
                    new Gson().toJson(new Accounts(account.getOrigin(),
                            account.getUserId())));
            final SuccessDialog dialog = new SuccessDialog(fragment.requireActivity(),
                    fragment.getString(R.string.label_account_removed_successfully), account.getUserId());
            dialog.show();
            // The refresh runs 2000 ms later on a Handler bound to the current thread's Looper, so
            // the success dialog stays visible until then; DelayedAccountRefresh dismisses it.
            new Handler().postDelayed(new DelayedAccountRefresh
                    (fragment, dialog, avatar, position, account, label, notify, popup), 2000);
        } else {
            // The dialog is created on every failure but is only shown in the final fallback
            // branch.
            final ErrorDialog dialog = new ErrorDialog(fragment.requireActivity());
            // Each error-code test first checks errorResponse for null, so a failure with no error
            // object falls through to the generic dialog with an empty message.
            if (errorResponse != null &&
                    errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                fragment.showOfflineDialog();
            } else if (errorResponse != null &&
                    errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                ToastManager.getInstance().show(fragment.requireActivity(), errorResponse.getMessage(),
                        ToastManager.ToastType.TOAST_TYPE_ERROR,
                        Gravity.BOTTOM);
                // The redirect follows the toast, so the unauthorized-access message is queued
                // before login opens.
                BaseActivity.redirectToLogin(fragment.getActivity());
            } else {
                // Any other failure shows the SDK message, if one was given, in an error dialog
                // with a single OK button.
                dialog.showErrorWithButton(null, fragment.getString(R.string.label_error),
                        errorResponse != null ? errorResponse.getMessage() : "",
                        fragment.getString(R.string.label_ok),
                        new ResultDismissListener(dialog, 1));
            }
        }
    }
}
