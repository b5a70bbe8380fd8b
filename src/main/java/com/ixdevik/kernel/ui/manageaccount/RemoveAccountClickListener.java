/*
 * Handles a row's reset-password tap, but only when the adapter's listener is set. It re-enables
 * the fragment's logo card before handing over the account and index.
 */
package com.ixdevik.kernel.ui.manageaccount;

import android.view.View;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccountRemovalListener;

import java.util.List;

/**
 * Wired to the reset-password text in AccountsAdapter. It calls authenticateAndReset on the fragment.
 */
public final class RemoveAccountClickListener implements View.OnClickListener {
    public final AccountsAdapter adapter;
    public final int position;

    public RemoveAccountClickListener(AccountsAdapter accountsAdapter, int position) {
        this.adapter = accountsAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AccountsAdapter accountsAdapter = this.adapter;
        int index = this.position;
        AccountsAdapter.AccountsAdapterListener accountsAdapterListener = accountsAdapter.listener;
        if (accountsAdapterListener != null) {
            // A listener of any other type throws ClassCastException here.
            AccountRemovalListener listener = (AccountRemovalListener) accountsAdapterListener;
            listener.fragment.logoCard.setEnabled(true);

            // The account is taken from the SDK's linked user list, not the adapter rows, at the
            // bind-time row index. This requires both lists to share the same order up to that
            // index.
            List<BIDLinkedAccount> bidLinkedAccountList = (List) BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
            listener.fragment.authenticateAndReset(bidLinkedAccountList.get(index), index);
        }
    }


}
