package com.google.firebase.crashlytics.internal.common;

import com.ixdevik.kernel.ui.manageaccount.ManageAccountsPopup;
import com.ixdevik.kernel.ui.manageaccount.UserAccount;

import java.util.List;

/**
 * Not a Crashlytics class: the R8 name under this package of a merged Runnable; `type` selects the
 * case.
 */
public final class f_2 implements Runnable {

    public final ManageAccountsPopup popup;
    public final List<UserAccount> shownAccounts;
    public final List<UserAccount> allAccounts;
    public final int type;

    public f_2(ManageAccountsPopup popup, List<UserAccount> shownAccounts, List<UserAccount> allAccounts, int type) {
        this.popup = popup;
        this.shownAccounts = shownAccounts;
        this.allAccounts = allAccounts;
        this.type = type;
    }

    /**
     * Case 1: the loading row (the trailing null) gives way to the next page of up to three
     * accounts from the full list.
     */
    @Override
    public void run() {
        int loadingIndex = shownAccounts.size() - 1;
        shownAccounts.remove(loadingIndex);
        popup.adapter.notifyItemRemoved(loadingIndex);
        int start = shownAccounts.size();
        int end = Math.min(start + 3, allAccounts.size());
        for (int i = start; i < end; i++) {
            shownAccounts.add(allAccounts.get(i));
        }
        popup.adapter.notifyItemRangeInserted(start, end - start);
    }
}
