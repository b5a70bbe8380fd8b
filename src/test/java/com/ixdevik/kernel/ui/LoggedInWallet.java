package com.ixdevik.kernel.ui;

import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.license.BIDLicenseValidator;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import strings.StringLookup;

/**
 * Test state: what registration and a login leave, put through the SDK's own storage (vault) with
 * the tenant pointed at the REST stand-in. The licence state is the one a granted licence leaves
 * (the check itself still runs at start and is refused by the stand-in).
 */
public final class LoggedInWallet {
    public static final String TAG = "tag";
    public static final String COMMUNITY = "default";

    private LoggedInWallet() {
    }

    /** Registers a wallet for a tenant on the stand-in, reloads the SDK as the app's start does, logs in. */
    public static IdentityPlatformServer register() throws IOException {
        // Crashlytics ends the process (System.exit) on any uncaught background exception when no
        // default handler was there before it; Firebase's own background work here has no valid
        // API key and no network. The test keeps the process and reports such exceptions instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.err.println("uncaught in " + thread.getName() + ": " + e));
        IdentityPlatformServer server = IdentityPlatformServer.start();
        BlockIDSDK sdk = BlockIDSDK.getInstance();
        // A fresh install: the SDK object outlives a test (once per process), its vault must not.
        BIDVault.getInstance().clearAll();
        BIDLicenseValidator.getInstance().reset();
        BIDTenant tenant = new BIDTenant(TAG, COMMUNITY, server.baseUrl());
        tenant.setTenantId("tenant-1");
        tenant.setCommunityId("community-1");
        sdk.initiateWallet();
        sdk.commitApplicationWallet();
        BIDVault.getInstance().setBidTenant(tenant);
        BIDVault.getInstance().setAppTenant(tenant);
        BIDVault.getInstance().setServerPublicKey(server.publicKey);
        BIDLicenseValidator.getInstance().setLicense(BIDUtil.JSONStringToObject("{\"isAuthorized\":true,\"modules\":{"
                + "\"mod_core\":true,\"mod_pin\":true,\"mod_pp\":true,\"mod_dl\":true,\"mod_face\":true,\"mod_identity\":true,"
                + "\"mod_email\":true,\"mod_phone\":true,\"mod_ssn\":true,\"mod_nationalid\":true,\"mod_misc\":true,"
                + "\"mod_dvcid\":\"device-1\"}}", BIDLicense.class));
        // As MainApplication.onCreate: the same licence key; the SDK loads tenant and wallet from the vault.
        sdk.setLicenseKey(StringLookup.getString(-140770927036011L));
        BIDAuthProvider.getInstance().setDeviceAuth();
        BIDAuthProvider.getInstance().unlockSDK();
        return server;
    }

    /** An account linked on the stand-in's tenant, as a link leaves it in the vault; the first is selected. */
    public static BIDLinkedAccount link(IdentityPlatformServer server, String userId) {
        BIDOrigin origin = new BIDOrigin();
        origin.api = server.baseUrl();
        origin.community = COMMUNITY;
        origin.tag = TAG;
        BIDLinkedAccount account = new BIDLinkedAccount();
        account.setUserId(userId);
        account.setOrigin(origin);
        List<BIDLinkedAccount> accounts = BIDVault.getInstance().getLinkedAccounts();
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        accounts.add(account);
        BIDVault.getInstance().setLinkedAccounts(accounts);
        if (accounts.size() == 1) {
            BlockIDSDK.getInstance().setSelectedAccount(account);
        }
        return account;
    }

    /**
     * A directory account linked as a magic link's sign-in links it (AccountVerificationActivity's
     * call): the access code redeemed on the stand-in with the login. Returns the linked account.
     */
    public static BIDLinkedAccount redeem(IdentityPlatformServer server, String code, String login) throws InterruptedException {
        boolean[] linked = new boolean[1];
        server.accessCodes.put(code, "");   // an invitation made in the admin console
        BlockIDSDK.getInstance().verifyUserAccount(code, login, "secret", null, server.baseUrl(), TAG, COMMUNITY, "1.20.20.67E68772",
                "0", "0", null, null, null, (success, error) -> linked[0] = success);
        if (!idleUntil(() -> linked[0])) {
            throw new AssertionError("account not linked");
        }
        List<BIDLinkedAccount> accounts = BIDVault.getInstance().getLinkedAccounts();
        return accounts.get(accounts.size() - 1);
    }

    /** Runs the main looper until the condition holds (server answers come on other threads), at most 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
