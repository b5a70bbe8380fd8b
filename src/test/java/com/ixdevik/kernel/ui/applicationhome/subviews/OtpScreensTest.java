/*
 * Checks under Robolectric what the OTP screens display once a wallet is registered against an
 * identity platform server that setUp starts and tearDown stops. The show helper hosts a fragment
 * in a bare AppCompatActivity and drains the main looper, so its views are filled before a test
 * reads them. assertShowsCodeOf recomputes the expected six-digit code from a key pair and
 * compares it with the shown text. Each test sets the selected account, the linked accounts or the
 * tenant list in shared singletons before the screen is built, so those values are in place when
 * the screen fills itself.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.manager.b_2;
import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import com.ixdevik.blockid.sdk.datamodel.WorkstationAuthOrigin;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.totp.TotpGenerator;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.apis.fetchTenantInfo.TenantInfo;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LoggedInWallet;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import keys.WalletManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app TOTP (OtpFragment; its code from registration on: RegisterTest), the
 * workstation (offline) TOTP (WorkstationOtpFragment) and the per-account OTP list
 * (AccountOTPActivity), as the screens show them.
 */
@RunWith(AppTestRunner.class)
public class OtpScreensTest {

    /**
     * Server returned by LoggedInWallet.register; it is kept so tearDown can stop it after each
     * test.
     */
    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Marks the device as having a secure lock before the wallet is registered, so any
        // keyguard check during registration and on the screens sees a secured device.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = LoggedInWallet.register();
        // Each test shows an OTP view: its endless countdown's frames come at a display's pace.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Stops the server from setUp; each test gets its own from register.
        server.stop();
    }

    /**
     * Builds and starts a bare host activity and adds the fragment to its content view with
     * commitNow, so the fragment's views exist on return. It then idles the main looper to run
     * posted work such as the first fill of the OTP text, and returns the same fragment for field
     * access.
     */
    private static <T extends Fragment> T show(T fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** shown is the code that the holder of keys makes from the wallet's public key (the same ECDH secret). */
    private static void assertShowsCodeOf(BIDWallet keys, String shown) {
        // The expected seed comes from the workstation key pair's private key and the vault's
        // default wallet public key. The regex check catches a blank or partial code before the
        // equality, and its failure message is the text actually displayed.
        String seed = b_2.b().f(keys.getPrivateKey(), BIDVault.getInstance().getDefaultWallet().getPublicKey());
        assertTrue(shown, shown.matches("\\d{6}"));
        assertEquals(TotpGenerator.getInstance().generateOtp(seed).getOTP(), shown);
    }

    @Test
    public void workstationOtpIsTheCodeTheWorkstationMakesFromItsKey() {
        // A freshly generated key pair acts as the workstation: its public key goes into the auth
        // origin, and its private key is used by assertShowsCodeOf.
        BIDWallet workstation = WalletManager.getInstance().generateWallet();
        BIDLinkedAccount account = LoggedInWallet.link(server, "alice");
        account.setWorkstationAuthOrigin(new WorkstationAuthOrigin(server.baseUrl(), LoggedInWallet.TAG, LoggedInWallet.COMMUNITY,
                workstation.getPublicKey(), "windows"));
        // Both singletons are set before show, because show builds the fragment and fills it
        // straight away.
        BlockIDSDK.getInstance().setSelectedAccount(account);
        BIDVault.getInstance().setLinkedAccounts(Collections.singletonList(account));
        WorkstationOtpFragment fragment = show(new WorkstationOtpFragment());
        assertShowsCodeOf(workstation, fragment.totpText.getText().toString());
        assertEquals(fragment.getString(R.string.label_workstation_otp), fragment.workstationText.getText().toString());
        // After the fill the progress bar must be hidden.
        assertEquals(View.GONE, fragment.progressBar.getVisibility());

        // Offline with a certificate that runs out within 30 days: the OTP gives way to the renewal warning.
        account.setScepExpiry("2000-01-01T00:00:00.000Z");
        // An expiry in 2000 is already past, which counts as within the 30 days. The account is
        // selected again before onNetworkChanged(false) reports going offline.
        BlockIDSDK.getInstance().setSelectedAccount(account);
        fragment.onNetworkChanged(false);
        // The warning is the dialog held in the fragment's alertDialog field, and the OTP text is
        // hidden rather than replaced.
        assertTrue(fragment.alertDialog.isShowing());
        assertEquals(View.GONE, fragment.totpText.getVisibility());
    }

    @Test
    public void lockedSdkShowsNoAppOtp() {
        // With the SDK locked after registration, the fragment must leave the OTP text empty.
        BIDAuthProvider.getInstance().lockSDK();
        OtpFragment fragment = show(new OtpFragment());
        assertEquals("", fragment.totpText.getText().toString());
    }

    @Test
    public void accountOtpListShowsEachSeededAccountOfAKnownTenant() {
        // The linked account gets a BIDAccount parsed from JSON with only a username plus a fixed
        // OTP seed, so the expected code can be computed from that same seed.
        BIDLinkedAccount seeded = LoggedInWallet.link(server, "alice");
        BIDAccount bidAccount = new Gson().fromJson("{\"username\":\"alice\"}", BIDAccount.class);
        bidAccount.setOtpSeed("alice-seed");
        seeded.setAccount(bidAccount);
        BIDVault.getInstance().setLinkedAccounts(Collections.singletonList(seeded));
        // The tenant list is stored in shared prefs as JSON under PREFS_KEY_TENANT_INFO_LIST. Its
        // tenant matches the linked account's tag, community and server URL, so the account's
        // tenant is one the list knows.
        BIDTenant tenant = new BIDTenant(LoggedInWallet.TAG, LoggedInWallet.COMMUNITY, server.baseUrl());
        SharedPrefsHelper.instance.putString("PREFS_KEY_TENANT_INFO_LIST",
                new Gson().toJson(Collections.singletonList(new TenantInfo(tenant, true, null, "Acme"))));

        // the code of the 30 s window the row is filled in (it may turn between fill and check)
        String before = TotpGenerator.getInstance().generateOtp("alice-seed").getOTP();
        // The activity is set up only after the expected code is taken.
        AccountOTPActivity screen = Robolectric.buildActivity(AccountOTPActivity.class).setup().get();
        RecyclerView list = screen.usersRecycler;
        // RecyclerView creates its rows only on layout. Measuring it and laying it out at 1000 by
        // 2000 pixels gives the single row room, so getChildAt(0) returns it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        String otp = ((TextView) row.findViewById(R.id.txt_account_otp)).getText().toString();
        // Accepts the code from before the activity was built or one generated now, which covers a
        // window change in between; any other value fails.
        assertTrue(otp.equals(before) || otp.equals(TotpGenerator.getInstance().generateOtp("alice-seed").getOTP()));
    }
}
