package app.otp.ui;

import android.view.View;

/**
 * Handles a tap on a row's more button, for the position captured at bind time.
 */
public final class AccountToggleClickListener implements android.view.View.OnClickListener {
    public final AccountOtpAdapter adapter;
    public final int position;
    public final AccountOtpAdapter.AccountViewHolder holder;

    public AccountToggleClickListener(AccountOtpAdapter adapter, int position, AccountOtpAdapter.AccountViewHolder accountViewHolder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = accountViewHolder;
    }

    @Override
    public final void onClick(View view) {
        AccountOtpAdapter adapter = this.adapter;
        int position = this.position;
        AccountOtpAdapter.AccountViewHolder accountViewHolder = this.holder;
        // Nothing happens while no listener is set.
        if (adapter.listener != null) {
            if (position == adapter.selectedPosition) {
                // Tapping the selected account again shows or hides its code
                if (accountViewHolder.otpContainer.getVisibility() == View.VISIBLE) {
                    // The divider hides without giving up its space.
                    accountViewHolder.otpContainer.setVisibility(View.GONE);
                    accountViewHolder.dividerView.setVisibility(View.INVISIBLE);
                } else {
                    accountViewHolder.otpContainer.setVisibility(View.VISIBLE);
                    accountViewHolder.dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                // selectedPosition is updated before notifyItemChanged is called for the old position and then the
                // new one. onBindViewHolder shows the code only for selectedPosition.
                int previousPosition = adapter.selectedPosition;
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(previousPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
            }
            adapter.listener.onAccountSelected(adapter.accounts.get(position), position);
        }
    }
}
