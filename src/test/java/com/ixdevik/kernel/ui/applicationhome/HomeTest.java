package com.ixdevik.kernel.ui.applicationhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.WorkstationAuthOrigin;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.branding.appconstants.AppConstantsModel;
import com.ixdevik.kernel.ui.LoggedInWallet;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionDismissListener;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogDismissClickListener;
import com.ixdevik.kernel.ui.applicationhome.subviews.NotificationActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.OtpFragment;
import com.ixdevik.kernel.ui.applicationhome.subviews.QrScanFragment;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.ui.applicationhome.subviews.WorkstationOtpFragment;
import com.ixdevik.kernel.ui.manageaccount.ManageAccountsPopup;
import com.ixdevik.kernel.ui.menu.MenuActivity;
import com.ixdevik.kernel.ui.resetpassword.ResetPasswordActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.utils.AssetReader;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import keys.WalletManager;
import strings.StringLookup;
import java.util.ArrayList;
import java.util.List;

import app.ui.listeners.DataTransferErrorDialog;
import branding.BrandingConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Home: the shell, its prompts, header and tabs, accounts, reset, SCEP, transfer. */
@RunWith(AppTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application, used for system service shadows, broadcasts, string resources
     * and the package name.
     */
    private Application app;
    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The KeyguardManager shadow reports a secure lock screen before Home or the SDK ever ask
        // for it.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // Statics survive from one test to the next; a fetch flag left true by an earlier test
        // would hold openOnline's wait open until its 10 s run out.
        UserHomeFragment.fetchingTenantInfo = false;
        // Cleared so the popup tests read the popup opened by their own tap and not one left by an
        // earlier test.
        ManageAccountsPopup.currentInstance = null;
        // Registration wipes the vault and licence state, so anything a test links must come after
        // this call.
        server = LoggedInWallet.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks the fragment up by the tag Home adds it under; if Home has not added it the lookup
     * yields null and the cast passes that on.
     */
    private static UserHomeFragment fragment(HomeActivity home) {
        return (UserHomeFragment) home.getSupportFragmentManager().findFragmentByTag("USERHOME_FRAGMENT_TAG");
    }

    /**
     * Home opened with these accounts, online (the connectivity broadcast starts the tenant fetch).
     * The stand-in knows only the links made through it, so Home's orphan check first removes these
     * accounts; they are linked again after it, and Home is resumed.
     */
    private HomeActivity openOnline(String... userIds) throws Exception {
        for (String userId : userIds) {
            LoggedInWallet.link(server, userId);
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Fails the test if the orphan check has not emptied the vault within idleUntil's 10 s
        // limit.
        assertTrue(LoggedInWallet.idleUntil(() -> BIDVault.getInstance().getLinkedAccounts().isEmpty()));
        for (String userId : userIds) {
            // Linked again once the check is done; the first account becomes the selected one
            // again because the list starts empty.
            LoggedInWallet.link(server, userId);
        }
        // Pause and resume make Home read the accounts linked after its start.
        controller.pause().resume();
        // Going online starts the tenant fetch for the selected account.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        UserHomeFragment fragment = fragment(controller.get());
        // Returns only once the fragment's biometricEnabled is set and the tenant fetch has
        // finished, so callers see a settled header and tabs.
        assertTrue(LoggedInWallet.idleUntil(() -> fragment.biometricEnabled && !UserHomeFragment.fetchingTenantInfo));
        return controller.get();
    }

    /**
     * Each getNextStartedActivity call takes an intent off the shadow's queue, so calling this
     * also clears it; later checks then see only what was started after.
     */
    private List<String> started(HomeActivity home) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as a view of a URL, are listed as their action and
            // data, so a list can hold both kinds.
            names.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData());
        }
        return names;
    }

    private static void brand(String key, boolean value) {
        // Starts from the asset's constants and sets one key, so every other constant keeps its
        // shipped value; AssetReader.instance must already be set when this runs.
        JsonObject constants = JsonParser.parseString(AssetReader.instance.readAssetFile("app_constants.json")).getAsJsonObject();
        constants.addProperty(key, value);
        // Replaces the live constants object that Home reads, so the change takes effect for
        // activities built after this call.
        BrandingConfig.config.appConstants = new Gson().fromJson(constants, AppConstantsModel.class);
    }

    @Test
    public void homeShowsSelectedAccountOfItsTenantWithQrAndOtpTabs() throws Exception {
        // The tenant's OTP seed, as registration keeps it, loaded as the start loads it.
        BIDVault.getInstance().setOtpSeed(WalletManager.getInstance().generateWallet().getPublicKey());
        // Reloads with the same licence key register used, so the SDK loads the OTP seed just
        // written as a normal start would.
        BlockIDSDK.getInstance().setLicenseKey(StringLookup.getString(-140770927036011L));
        UserHomeFragment fragment = fragment(openOnline("alice@example.com"));

        assertEquals("alice@example.com", fragment.selectedAccountName.getText().toString());
        assertTrue(fragment.selectedAccountName.isShown());
        // With no tenant logo the initials stand in, and a height above zero proves they were
        // actually laid out.
        assertTrue(fragment.userInitials.isShown() && fragment.userInitials.getHeight() > 0);   // the tenant has no logo
        assertFalse(fragment.userInitials.getText().toString().isEmpty());
        assertTrue(fragment.resetPasswordText.isShown() && fragment.resetPasswordText.getText().length() > 0);
        // Exactly two pages for an account without a workstation origin; the workstation test
        // shows the third page.
        assertEquals(2, fragment.fragments.size());
        assertTrue(fragment.fragments.get(0) instanceof QrScanFragment);
        assertTrue(fragment.fragments.get(1) instanceof OtpFragment);
        assertEquals(app.getString(R.string.label_scan_qr), fragment.homeTabs.getTabAt(0).getText().toString());
        // The OTP tab, tapped, shows the passcode; its countdown's frames come at a display's pace.
        ShadowChoreographer.setPaused(true);
        fragment.homeTabs.getTabAt(1).view.performClick();
        GrantedSdk.frames(Duration.ofSeconds(1));
        OtpFragment otp = (OtpFragment) fragment.fragments.get(1);
        assertEquals(1, fragment.homePager.getCurrentItem());
        // The passcode must be six digits, which rules out a blank or placeholder text.
        assertTrue(otp.totpText.isShown() && otp.totpText.getText().toString().matches("\\d{6}"));
        // kept for offline use
        assertTrue(SharedPrefsHelper.instance.getString("PREFS_KEY_TENANT_INFO_LIST").contains(server.baseUrl()));
    }

    /** Recreated (a turn of the screen), Home keeps the one home fragment that it restores. */
    @Test
    public void recreatedHomeHoldsOneHomeFragment() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Recreate destroys and rebuilds the activity from saved state, as a rotation does.
        controller.recreate();
        // Counts only UserHomeFragment instances, so exactly one proves the restored fragment was
        // not joined by a second, newly added one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(shown -> shown instanceof UserHomeFragment).count());
    }

    @Test
    public void homeKeepsTheAccountsLinkedOnTheServerAndRemovesTheOthers() throws Exception {
        LoggedInWallet.link(server, "alice@example.com");                        // the server no longer holds it
        BIDLinkedAccount bob = LoggedInWallet.redeem(server, "authn-1", "bob");
        Robolectric.buildActivity(HomeActivity.class).setup();

        // The orphan check removes alice; waits until only one account is left.
        assertTrue(LoggedInWallet.idleUntil(() -> BIDVault.getInstance().getLinkedAccounts().size() == 1));
        assertEquals(bob.getUserId(), BIDVault.getInstance().getLinkedAccounts().get(0).getUserId());
        // The selection, which was alice as the first link, has moved to the remaining account.
        assertEquals(bob.getUserId(), ((BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject()).getUserId());
    }

    @Test
    public void menuAndNotificationIconsOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains the launches Home makes on start, so each check below sees only the activity its
        // tap started.
        started(home);
        UserHomeFragment fragment = fragment(home);
        // A visible icon with a nonzero size shows the tap goes to a laid-out view and not a
        // hidden one.
        assertTrue(fragment.hamburgerIcon.isShown() && fragment.hamburgerIcon.getWidth() > 0 && fragment.hamburgerIcon.getHeight() > 0);
        fragment.hamburgerIcon.performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        assertTrue(fragment.notificationIcon.isShown() && fragment.notificationIcon.getWidth() > 0 && fragment.notificationIcon.getHeight() > 0);
        fragment.notificationIcon.performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void workstationTabOnlyForAccountWithOfflineAuth() throws Exception {
        UserHomeFragment fragment = fragment(openOnline("alice@example.com"));
        BIDLinkedAccount account = BIDVault.getInstance().getLinkedAccounts().get(0);
        // Giving the account a workstation origin and selecting it is what the third tab depends
        // on; refreshPagerTabs rebuilds the page list from the selection.
        account.setWorkstationAuthOrigin(new WorkstationAuthOrigin(server.baseUrl(), LoggedInWallet.TAG, LoggedInWallet.COMMUNITY, server.publicKey, "windows"));
        BlockIDSDK.getInstance().setSelectedAccount(account);
        fragment.refreshPagerTabs();

        assertEquals(3, fragment.fragments.size());
        assertTrue(fragment.fragments.get(2) instanceof WorkstationOtpFragment);
    }

    @Test
    public void referrerAppIsReopenedOnceWhenHomeResumes() {
        // The referrer is this app's own package, so reopening it starts this package's launcher
        // activity.
        Intent intent = new Intent(app, HomeActivity.class).putExtra("K_REFERRER_URI", app.getPackageName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        String launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();

        // Present after the first start, then absent after a resume, so the reopen happens only
        // once.
        assertTrue(started(controller.get()).contains(launcher));
        controller.pause().resume();
        assertFalse(started(controller.get()).contains(launcher));
    }

    @Test
    public void qrScannerOpensOnEveryResumeUntilHidden() {
        // With this constant set, each resume opens the scanner until the hide flag is saved
        // below.
        brand("showQRScannerOnLaunch", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(started(controller.get()).contains(AuthenticatorActivity.class.getName()));

        controller.pause().resume();
        assertTrue(started(controller.get()).contains(AuthenticatorActivity.class.getName()));

        // The preference that stops the scanner from opening on later resumes.
        SharedPrefsHelper.instance.putBoolean("PREFS_KEY_HIDE_QR_SCREEN", true);
        controller.pause().resume();
        assertFalse(started(controller.get()).contains(AuthenticatorActivity.class.getName()));
    }

    @Test
    public void biometricSetupOfferedWhileNotEnrolledAndNotSeen() {
        // The device-auth vault entry set to "false" means not enrolled, which is the condition
        // for the offer.
        BIDVault.getInstance().putValue(BIDAuthProvider.AUTH_ASSET_TYPE.getVaultKeyId(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE), "false");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(home.biometricDialog);
        assertTrue(home.biometricDialog.isShowing());

        // Once the flow is marked seen, a new Home creates no dialog at all, so the field stays
        // null.
        HomeActivity.markBiometricFlowSeen();
        assertNull(Robolectric.buildActivity(HomeActivity.class).setup().get().biometricDialog);
    }

    @Test
    public void notificationsPromptAtMostOnceADay() {
        // Notifications disabled is what makes Home show its prompt.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.notificationPromptShown);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorDialog);

        // A second Home built right after the first does not prompt again.
        assertFalse(Robolectric.buildActivity(HomeActivity.class).setup().get().notificationPromptShown);
    }

    @Test
    public void batteryPromptForPushyUnlessExempt() {
        // Both the brand flag and the stored push provider select the battery prompt path.
        brand("isPushyRequired", true);
        SharedPrefsHelper.instance.putString("K_PUSH_PROVIDER", "pushy");
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        // Showing the prompt records when it was shown.
        assertTrue(SharedPrefsHelper.prefs.contains("PREFS_KEY_LAST_BATTERY_OPTIMIZATION_DIALOG_TIMESTAMP"));

        // Now exempt; the timestamp is removed so that a null dialog below comes from the
        // exemption, not the time limit, and the dialog shadow is reset so an older dialog cannot
        // be read.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        SharedPrefsHelper.instance.remove("PREFS_KEY_LAST_BATTERY_OPTIMIZATION_DIALOG_TIMESTAMP");
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void qrTileOpensScannerOnlineAndPointsToOtpOffline() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        started(home);
        QrScanFragment qr = (QrScanFragment) fragment(home).fragments.get(0);
        // No connectivity broadcast has been sent yet, so Home treats itself as offline; the tap
        // shows an error and starts nothing.
        qr.scanText.performClick();                       // offline
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertNull(shadowOf(home).getNextStartedActivity());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is handled on the main looper, so it is idled before tapping again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        qr.scanText.performClick();
        assertEquals(AuthenticatorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void schedulerSendsDeviceInfoOfEachAccountToItsServer() throws Exception {
        // Granted so the device info the scheduler gathers can include location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BIDLinkedAccount account = LoggedInWallet.link(server, "alice@example.com");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // AccountUpdater marks an account sent only when its server took the update
        String sent = account.getOrigin().getApi() + "/api/r2/devices/did/" + BlockIDSDK.getInstance().getDID() + "/update///60000";
        assertTrue(LoggedInWallet.idleUntil(() -> BIDCacheManager.getInstance().get(sent) != null));
    }

    @Test
    public void switchAccountFromPopupChangesSelectionAndHeader() throws Exception {
        HomeActivity home = openOnline("alice@example.com", "bob@example.com");
        UserHomeFragment fragment = fragment(home);

        // Tapping the logo card opens the accounts popup and sets currentInstance.
        fragment.logoCard.performClick();
        ManageAccountsPopup popup = ManageAccountsPopup.currentInstance;
        assertTrue(popup.isShowing());
        assertEquals(2, popup.adapter.getItemCount());
        RecyclerView list = popup.accountsRecyclerView;
        // RecyclerView binds view holders only during layout; measuring and laying it out at 1000
        // by 2000 gives both rows a holder to tap.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 1 is bob, the second account linked.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("bob@example.com", ((BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject()).getUserId());
        assertEquals("bob@example.com", fragment.selectedAccountName.getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void unlinkAccountFromPopupRemovesItOnServerAndWallet() throws Exception {
        UserHomeFragment fragment = fragment(openOnline("alice@example.com", "bob@example.com"));

        fragment.logoCard.performClick();
        RecyclerView list = ManageAccountsPopup.currentInstance.accountsRecyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The remove control on row 1 removes bob, and the confirm dialog's btn1 confirms the
        // removal.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_remove_account).performClick();
        ErrorDialog confirm = (ErrorDialog) ShadowDialog.getLatestDialog();
        confirm.btn1.performClick();

        // The unlink waits on the server's answer, so the test polls until the vault holds one
        // account.
        assertTrue(LoggedInWallet.idleUntil(() -> BIDVault.getInstance().getLinkedAccounts().size() == 1));
        assertEquals("alice@example.com", BIDVault.getInstance().getLinkedAccounts().get(0).getUserId());
    }

    @Test
    public void resetPasswordRowOpensResetScreenForSelectedAccount() throws Exception {
        HomeActivity home = openOnline("alice@example.com");
        // Drains the start's launches so the next queued intent is the reset screen.
        started(home);
        fragment(home).resetPasswordText.performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The account travels as JSON under the linkedAccount extra; listPosition 0 is its place
        // in the list, and the default of -1 would show a missing extra.
        assertEquals("alice@example.com", new Gson().fromJson(next.getStringExtra("linkedAccount"), BIDLinkedAccount.class).getUserId());
        assertEquals(0, next.getIntExtra("listPosition", -1));
    }

    @Test
    public void resetPasswordRefusedOfflineOrWithoutDeviceAuth() {
        LoggedInWallet.link(server, "alice@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        started(home);
        UserHomeFragment fragment = fragment(home);
        // Still offline since no connectivity broadcast was sent, so nothing starts.
        fragment.resetPasswordText.performClick();   // offline
        assertNull(shadowOf(home).getNextStartedActivity());

        // Set directly so the tap goes past the online check and reaches the device-auth check.
        fragment.biometricEnabled = true;            // online, device auth not enrolled
        BIDVault.getInstance().putValue(BIDAuthProvider.AUTH_ASSET_TYPE.getVaultKeyId(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE), "false");
        fragment.resetPasswordText.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Refused without device auth: no activity starts, and a dialog explains.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeOnlineRenewsTheCertificatesOfItsAccounts() throws Exception {
        LoggedInWallet.redeem(server, "authn-1", "bob");
        // its certificate from before, which the server has replaced since
        List<BIDLinkedAccount> accounts = BIDVault.getInstance().getLinkedAccounts();
        // Stale certificate values saved back to the vault; the renewal must replace both.
        accounts.get(0).setSmartcardhash("old-hash");
        accounts.get(0).setSceptoken("old-key");
        BIDVault.getInstance().setLinkedAccounts(accounts);
        UserHomeFragment fragment = fragment(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // Going online starts the renewal of each account's certificate.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // scepIndex reaches 1 once the single account has been handled.
        assertTrue(LoggedInWallet.idleUntil(() -> fragment.scepIndex == 1));
        BIDLinkedAccount renewed = BIDVault.getInstance().getLinkedAccounts().get(0);
        assertNotEquals("old-hash", renewed.getSmartcardhash());
        assertNotEquals("old-key", renewed.getSceptoken());
        assertNotNull(renewed.getScepExpiry());
        // After renewal the update layout is hidden and the logo card is shown again.
        assertEquals(View.GONE, fragment.accountUpdateLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.logoCard.getVisibility());
    }

    @Test
    public void transferHandsWalletAndAccountsToMainApp() throws Exception {
        // The tenant's settings for this app allow the transfer of accounts from this tenant.
        server.config.add("mobile_app_configs." + app.getPackageName().replace(".", "_"), JsonParser.parseString("{\"app\":{"
                + "\"origins_allowed_to_transfer\":[{\"dns\":\"" + server.baseUrl() + "\",\"tenantTag\":\"" + LoggedInWallet.TAG
                + "\",\"communityName\":\"" + LoggedInWallet.COMMUNITY + "\"}]}}"));
        HomeActivity home = openOnline("alice@example.com");
        started(home);
        UserHomeFragment fragment = fragment(home);

        // the sunset notice, shown as Home shows it under another app name: Cancel closes it, OK transfers
        DataTransferErrorDialog notice = new DataTransferErrorDialog(home);
        // OK is button1 and Cancel is button2; ActionDismissListener is the one that starts the
        // transfer.
        notice.showErrorDialog(null, null, null, "notice", "message", null, app.getString(R.string.label_ok), app.getString(R.string.label_cancel),
                Gravity.START, new DialogDismissClickListener(notice), new ActionDismissListener(fragment, notice, 1));
        // Idling lays out the dialog, so a nonzero height shows both buttons are visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.button1.getHeight() > 0 && notice.button2.getHeight() > 0);
        notice.button2.performClick();
        assertFalse(notice.isShowing());
        // Cancel only closes the dialog; nothing is launched.
        assertNull(shadowOf(home).getNextStartedActivity());
        notice.show();
        notice.button1.performClick();
        Intent[] sent = new Intent[1];
        // The transfer waits on the server's config, so the test polls until an intent is started.
        assertTrue(LoggedInWallet.idleUntil(() -> (sent[0] = shadowOf(home).getNextStartedActivity()) != null));
        assertEquals("blockid-transfer://initiate", sent[0].getDataString());
        assertEquals("com.ixdevik.kernel.blockid", sent[0].getPackage());
        // The payload is Base64 without line breaks over UTF-8 JSON holding the mnemonic words,
        // the tenant and the accounts.
        JSONObject payload = new JSONObject(new String(Base64.decode(sent[0].getStringExtra("transfer_payload"), Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals(BlockIDSDK.getInstance().getMnemonic().size(), payload.getJSONArray("mnemonic").length());
        assertEquals(server.baseUrl(), payload.getJSONObject("tenant").getString("dns"));
        assertEquals("alice@example.com", payload.getJSONArray("accounts").getJSONObject(0).getString("userId"));
    }

    @Test
    public void transferKeepsOnlyAllowedOriginsAndFallsBackToStore() throws Exception {
        HomeActivity home = openOnline("alice@example.com");
        started(home);
        JSONArray allowed = new JSONArray().put(new JSONObject().put("dns", server.baseUrl())
                .put("tenantTag", LoggedInWallet.TAG).put("communityName", LoggedInWallet.COMMUNITY));

        // Called directly with an allowed list that matches alice's origin, so her account is the
        // one in the payload.
        fragment(home).filterAccountsByTenants(allowed);
        Intent sent = shadowOf(home).getNextStartedActivity();
        String payload = new String(Base64.decode(sent.getStringExtra("transfer_payload"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertEquals("alice@example.com", new JSONObject(payload).getJSONArray("accounts").getJSONObject(0).getString("userId"));

        // With activity checks on, an intent no installed activity handles fails to start, which
        // stands for the main app being absent.
        shadowOf(app).checkActivities(true);   // the main app is not installed
        fragment(home).filterAccountsByTenants(new JSONArray());
        // Home then falls back to the main app's Play Store page.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id=com.ixdevik.kernel.blockid"));
    }
}
