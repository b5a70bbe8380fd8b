/*
 * Starts an SDK unlink of one linked account when a dialog closes. It sets the popup's
 * AccountsAdapter to show progress, redraws the affected row, and then calls unlinkAccount. The
 * call passes the push id and push provider from CodecUtils, plus an AccountUnlinkCallback built
 * from every stored field, so the outcome is handled there.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.ui.manageaccount.AccountsAdapter;
import com.ixdevik.kernel.ui.manageaccount.ManageAccountsPopup;

import app.util.CodecUtils;

/**
 * Starts unlinking when the dialog is dismissed, whichever way the dismissal happens. All fields
 * are passed on to AccountUnlinkCallback.
 */
public final class UnlinkAccountDismissListener implements DialogInterface.OnDismissListener {
    public final UserHomeFragment fragment;
    public final BIDLinkedAccount linkedAccount;
    public final ManageAccountsPopup popup;
    public final int position;
    public final Bitmap avatar;
    public final String accountName;
    public final boolean refreshFlag;

    /**
     * position must be the account's row index in popup.adapter, because it is passed to
     * notifyItemChanged and forwarded to the callback.
     */
    public UnlinkAccountDismissListener(UserHomeFragment fragment, BIDLinkedAccount linkedAccount, ManageAccountsPopup popup, int position, Bitmap avatar, String accountName, boolean refreshFlag) {
        this.fragment = fragment;
        this.linkedAccount = linkedAccount;
        this.popup = popup;
        this.position = position;
        this.avatar = avatar;
        this.accountName = accountName;
        this.refreshFlag = refreshFlag;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Mark the row as being unlinked before asking the SDK to unlink it
        AccountsAdapter adapter = this.popup.adapter;
        // showProgress is one flag on the whole adapter, but only the row at position is asked to
        // redraw here.
        adapter.showProgress = true;
        adapter.notifyItemChanged(this.position);
        // This listener does nothing after the call. AccountUnlinkCallback gets the same popup,
        // position and account to update the list once the SDK answers.
        BlockIDSDK.getInstance().unlinkAccount(this.linkedAccount, CodecUtils.getPushId(), CodecUtils.getPushProvider(),
                new AccountUnlinkCallback(this.fragment, this.popup, this.position, this.linkedAccount, this.avatar, this.accountName, this.refreshFlag));
    }
}
