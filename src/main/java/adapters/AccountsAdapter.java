/*
 * Shows linked accounts in a RecyclerView, one row each. RecyclerView inflates a row into an
 * AccountViewHolder, which finds its two text views once. onBindViewHolder then fills those views
 * from the account at that position.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.blockid.R;

import java.util.ArrayList;

/**
 * Rows of the restored linked accounts: the user id and the account's tenant and community.
 */
public final class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.AccountViewHolder> {
    /**
     * Every element must be a BIDLinkedAccount, or the cast in onBindViewHolder throws
     * ClassCastException; the list is kept by reference, not copied.
     */
    public final ArrayList accounts;

    public AccountsAdapter(ArrayList accounts) {
        this.accounts = accounts;
    }

    @NonNull
    @Override
    public final AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restored_account, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        BIDLinkedAccount account = (BIDLinkedAccount) accounts.get(position);
        holder.userIdText.setText(account.getUserId());
        // A null origin leaves the line empty; otherwise tag "t1" and community "c1" show as "t1 |
        // c1".
        holder.tenantText.setText(account.getOrigin() == null ? "" : account.getOrigin().tag + " | " + account.getOrigin().community);
    }

    @Override
    public final int getItemCount() {
        // An empty list gives zero rows.
        return accounts.size();
    }

    public static final class AccountViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView userIdText;
        public final AppCompatTextView tenantText;

        public AccountViewHolder(View view) {
            super(view);
            userIdText = view.findViewById(R.id.txt_restored_account_user);
            tenantText = view.findViewById(R.id.txt_restored_account_tenant);
        }
    }
}
