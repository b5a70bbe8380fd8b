/*
 * Brings the home fragment and the manage-accounts popup up to date after an unlink has succeeded.
 * It closes the success dialog and reloads the linked accounts from the SDK into the fragment. It
 * then picks a new selected account when the removed one was selected. Next it rebuilds the popup
 * adapter from a second fetch of the list, or dismisses the popup when no accounts remain. Finally
 * it installs a new AccountRemovalListener on the adapter.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.graphics.Bitmap;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.ui.manageaccount.ManageAccountsPopup;
import com.ixdevik.kernel.ui.manageaccount.UserAccount;
import com.ixdevik.kernel.utils.SuccessDialog;

import java.util.List;

/**
 * Delayed Runnable refreshing local account list & UI after an unlink operation.
 */
public final class DelayedAccountRefresh implements Runnable {

    public final UserHomeFragment fragment;
    public final SuccessDialog dialog;
    public final Bitmap avatar;
    /**
     * This is the row the removed account occupied before removal; after the reload, it indexes
     * the shortened list.
     */
    public final int position;
    public final BIDLinkedAccount account;
    public final String label;
    public final boolean notify;
    public final ManageAccountsPopup popup;


    public DelayedAccountRefresh(UserHomeFragment fragment, SuccessDialog dialog, Bitmap avatar, int position, BIDLinkedAccount account, String label, boolean notify, ManageAccountsPopup popup) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.avatar = avatar;
        this.position = position;
        this.account = account;
        this.label = label;
        this.notify = notify;
        this.popup = popup;
    }

    @Override
    public void run() {
        dialog.dismiss();
        fragment.linkedAccounts = (List<BIDLinkedAccount>)
                BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
        // With no accounts left, the labels are cleared, the given avatar is shown and the SDK
        // selection is set to null.
        if (fragment.linkedAccounts == null || fragment.linkedAccounts.size() == 0) {
            fragment.updateAccountLabels(null, null, null, false);
            fragment.updateSelectedLogo(avatar);
            BlockIDSDK.getInstance().setSelectedAccount(null);
            fragment.refreshPagerTabs();
        } else if (position > fragment.linkedAccounts.size()-1 && account.equals(BlockIDSDK.getInstance().getSelectedAccount().getDataObject())) {
            fragment.updateAccountLabels(fragment.linkedAccounts.get(0).getUserId(), label, fragment.linkedAccounts.get(0).getOrigin().getCommunity(),
                    notify);
            BlockIDSDK.getInstance().setSelectedAccount(fragment.linkedAccounts.get(0));
            fragment.updateLogoForAccount(avatar, fragment.linkedAccounts.get(0), 0);
            fragment.refreshPagerTabs();
        } else if (account.equals(BlockIDSDK.getInstance().getSelectedAccount().getDataObject())) {
            fragment.updateAccountLabels(fragment.linkedAccounts.get(position).getUserId(), label,
                    fragment.linkedAccounts.get(position).getOrigin().getCommunity(),
                    notify);
            BlockIDSDK.getInstance().setSelectedAccount(fragment.linkedAccounts.get(position));
            fragment.updateLogoForAccount(avatar, fragment.linkedAccounts.get(position), position);
            fragment.refreshPagerTabs();
        }

        // The popup is rebuilt from a separate fetch of the linked list, which also covers the
        // case where the fragment branch above did nothing.
        boolean hasEnrolledCredentials = fragment.biometricEnabled;
        List<BIDLinkedAccount> refreshed = (List<BIDLinkedAccount>)
                BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
        if (refreshed != null && refreshed.size() > 0) {
            List<UserAccount> userAccounts = popup.buildUserAccounts(refreshed, hasEnrolledCredentials);
            popup.adapter.accounts.clear();
            popup.adapter.accounts.addAll(userAccounts);
            // This is read after any setSelectedAccount call above, so the adapter highlights the
            // newly chosen account.
            popup.adapter.selectedAccount = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
            popup.adapter.notifyDataSetChanged();
            popup.setupAccountList(hasEnrolledCredentials);
        } else {
            popup.dismiss();
        }
        // The adapter listener is replaced on every run, including when the popup has just been
        // dismissed.
        AccountRemovalListener accModListener = new AccountRemovalListener(fragment, popup);
        popup.adapter.listener = accModListener;
    }
}
