/*
 * Switches the active account when a row is tapped, provided the adapter has a listener. It closes
 * the popup and re-enables the fragment's logo card. It then records the row's account as selected
 * in the SDK and refreshes the fragment's tabs, labels and header.
 */
package com.ixdevik.kernel.ui.manageaccount;

import android.view.View;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccountRemovalListener;

import java.util.List;

import avatar.AvatarUtils;

public final class SwitchAccountClickListener implements View.OnClickListener {

    public final AccountsAdapter adapter;
    public final int position;

    public SwitchAccountClickListener(AccountsAdapter accountsAdapter, int position) {
        this.adapter = accountsAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AccountsAdapter.AccountsAdapterListener accountsAdapterListener = this.adapter.listener;
        int index = this.position;
        if (accountsAdapterListener != null) {
            // Reads the adapter's rows, indexed by the row position captured at bind time.
            List<UserAccount> list = this.adapter.accounts;
            AccountRemovalListener accountRemovalListener = (AccountRemovalListener) accountsAdapterListener;
            accountRemovalListener.popup.dismiss();
            accountRemovalListener.fragment.logoCard.setEnabled(true);

            BIDLinkedAccount linkedAccount = list.get(index).getBIDLinkedAccount();
            BlockIDSDK  blockIDSDKInstance = BlockIDSDK.getInstance();
            // The selection is stored in the SDK before refreshPagerTabs so the fragment
            // reads the new account.
            blockIDSDKInstance.setSelectedAccount(linkedAccount);

            accountRemovalListener.fragment.refreshPagerTabs();
            accountRemovalListener.fragment.updateAccountLabels(list.get(index).getBIDLinkedAccount().getUserId(),
                    list.get(index).getTenantName(), list.get(index).getBIDLinkedAccount().getOrigin().getCommunity(),
                    list.get(index).isDisplayTenantInfoForPersona());
            // The header colour uses the same AvatarUtils.getColor(index) as the row's initials,
            // so a row without a logo keeps its tint in the header.
            accountRemovalListener.fragment.updateHeader(list.get(index).getBitmap(), AvatarUtils.getColor(index), linkedAccount.getUserId());
        }
    }
}
