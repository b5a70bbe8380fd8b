package com.ixdevik.kernel.ui.manageaccount;

import android.view.View;

import com.ixdevik.kernel.ui.applicationhome.subviews.AccountRemovalListener;

/**
 * Wired to the remove-account text in AccountsAdapter. It forwards the tapped account and its
 * position to onAccountAction.
 */
public final class AccountSelectClickListener implements View.OnClickListener {
    public final AccountsAdapter adapter;
    public final AccountsAdapter.AccountViewHolder viewHolder;
    public final int position;

    public AccountSelectClickListener(AccountsAdapter accountsAdapter, AccountsAdapter.AccountViewHolder accountViewHolder, int position) {
        this.adapter = accountsAdapter;
        this.viewHolder = accountViewHolder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AccountsAdapter accountsAdapter = this.adapter;
        AccountsAdapter.AccountViewHolder accountViewHolder = this.viewHolder;
        final int index = this.position;
        if (accountsAdapter.listener != null) {
            AccountRemovalListener listener = (AccountRemovalListener) accountsAdapter.listener;
            // A visible tick means this row is the selected account. Here the bitmap, tenant
            // name and flag all come from the first item.
            if (accountViewHolder.selectedIcon.getVisibility() == View.VISIBLE) {
                String tenantName = accountsAdapter.accounts.get(0).getTenantName();
                boolean displayTenantInfoForPersona = accountsAdapter.accounts.get(0).isDisplayTenantInfoForPersona();
                listener.onAccountAction(accountsAdapter.accounts.get(index).getBIDLinkedAccount(), index, accountsAdapter.accounts.get(0).getBitmap(),
                        tenantName, displayTenantInfoForPersona);
            } else {
                // For other rows the bitmap comes from the tapped row. The tenant name still
                // comes from the first item, and the flag from the tapped row.
                String tenantName = accountsAdapter.accounts.get(0).getTenantName();
                boolean displayTenantInfoForPersona = accountsAdapter.accounts.get(index).isDisplayTenantInfoForPersona();
                listener.onAccountAction(accountsAdapter.accounts.get(index).getBIDLinkedAccount(), index, accountsAdapter.accounts.get(index).getBitmap(),
                        tenantName, displayTenantInfoForPersona);
            }
        }
    }
}
