/*
 * Periodically pushes a fixed device-information map to linked accounts: each run narrows the
 * accounts to one per origin, sends updates, then reposts itself after REFRESH_INTERVAL, so one
 * initial post keeps it repeating.
 */
package account;

import android.os.Handler;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

import java.util.HashMap;
import java.util.List;

public final class AccountUpdateTask implements Runnable{
    public final HashMap<String,Object> deviceInfo;
    public final AccountUpdater updater;
    public final Handler handler;

    public AccountUpdateTask(AccountUpdater poller, HashMap<String,Object> deviceInfo, Handler handler) {
        this.updater = poller;
        this.deviceInfo = deviceInfo;
        this.handler = handler;
    }

    @Override
    public void run() {
        List<BIDLinkedAccount> accountList = updater.uniqueByOrigin();
        // Passing false keeps the cache check, so accounts whose cache key still holds a value are
        // skipped this run.
        updater.updateAccounts(accountList, deviceInfo, false);
        handler.postDelayed(this, AccountUpdater.REFRESH_INTERVAL);
    }
}
