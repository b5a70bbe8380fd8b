/*
 * Robolectric tests drive the menu screen and the screens it opens, against a wallet that setUp
 * registers with an identity platform server and tearDown stops. Most tests tap a row or button,
 * then read the intent it started from the shadow activity's queue rather than letting the screen
 * launch. Where a flow continues, the test builds the next activity from that intent, and a result
 * is handed back with receiveResult. Wallet state such as a PIN, an ID document, linked accounts
 * or the tenant list is put in place before the screen is built, because each screen reads it
 * while being set up.
 */
package com.ixdevik.kernel.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.apis.fetchTenantInfo.TenantInfo;
import com.ixdevik.kernel.apis.fetchTenantInfo.helper.FetchTenantInfoHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LoggedInWallet;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccBackupActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccountOTPActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.NotificationActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.WebViewActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ZeroTrustSecCheckActivity;
import com.ixdevik.kernel.ui.liveid.LiveIDInformationActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.login.PinVerificationActivity;
import com.ixdevik.kernel.ui.needHelp.NeedHelpActivity;
import com.ixdevik.kernel.utils.AssetReader;
import com.ixdevik.kernel.utils.EnrollmentDialog;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ErrorTwoButtonDialog;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.otp.ui.AssetAdapter;
import model.AssetItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Menu and its screens. */
@RunWith(AppTestRunner.class)
public class MenuTest {
    private Application app;
    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Shared with the tests that shadow system services such as the keyguard, camera,
        // clipboard and biometric managers.
        app = RuntimeEnvironment.getApplication();
        // The keyguard reports a secure device for every test, so the zero-trust screen starts
        // with the screen-lock check already met.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // A fresh server and wallet for each test; the server handle is kept so linking and
        // redeeming can target it and tearDown can stop it.
        server = LoggedInWallet.register();
    }

    @After
    public void tearDown() {
        // Stops the server registered in setUp, so each test only talks to its own.
        server.stop();
    }

    /**
     * Clicks every row of a menu list in adapter order and collects the class name of the activity
     * each click starts, so every row is expected to start exactly one activity; a row that starts
     * none yields a null intent and fails on getComponent.
     */
    private static List<String> clickEachRow(Activity activity, RecyclerView list) {
        // The explicit layout of 1000 by 3000 pixels is what makes the list bind a view holder for
        // each row; an unbound position gives null from findViewHolderForAdapterPosition and the
        // cast below fails.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ((MenuItemAdapter.MenuViewHolder) list.findViewHolderForAdapterPosition(i)).itemLayout.performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass reads only the
            // start caused by its own click.
            opened.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        return opened;
    }

    @Test
    public void menuSummarisesWalletAndOpensEachScreen() {
        // One linked account is what makes the count read 1 and brings the account OTP row into
        // the app-info list.
        LoggedInWallet.link(server, "alice@example.com");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        // The count is shown as the number, a space, then the lower-case account label.
        assertEquals("1 " + menu.getString(R.string.label_account_lower_case), menu.accountCountText.getText().toString());
        // With no ID document, the user name falls back to the device name;
        // menuNamesUserFromIdDocument covers the other case.
        assertEquals(BIDUtil.getDeviceName(menu), menu.userNameText.getText().toString());   // no ID document enrolled
        // The identity list must hold exactly these two rows in this order; the second target is
        // named by its class-name string.
        assertEquals(List.of(MyIdentityActivity.class.getName(), "com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity"),
                clickEachRow(menu, menu.identityRecycler));
        // The app-info rows are checked by membership only, so their order may change without
        // failing this test.
        List<String> appInfo = clickEachRow(menu, menu.appInfoRecycler);
        assertTrue(appInfo.contains(NeedHelpActivity.class.getName()));
        assertTrue(appInfo.contains(AccountOTPActivity.class.getName()));
        assertTrue(appInfo.contains(ZeroTrustSecCheckActivity.class.getName()));
        // Two different rows both open the web view screen, so the count is 2 rather than a plain
        // contains check.
        assertEquals(2, appInfo.stream().filter(WebViewActivity.class.getName()::equals).count());
    }

    /** Taps the app-info row with the given title; returns the screen it starts. */
    private static Intent clickAppInfoRow(MenuActivity menu, int title) {
        // Same measure and layout as clickEachRow, so every row has a bound view holder before the
        // search.
        RecyclerView list = menu.appInfoRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        MenuItemAdapter adapter = (MenuItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Titles are string resource IDs, compared as ints.
            if (adapter.items.get(i).itemTitle == title) {
                ((MenuItemAdapter.MenuViewHolder) list.findViewHolderForAdapterPosition(i)).itemLayout.performClick();
            }
        }
        // Returns null when no row carries the title and nothing else was started.
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Taps the recovery-mnemonic row and runs the login screen it opens; returns that screen. */
    private static LoginActivity openRecoveryPhrase(MenuActivity menu) {
        // setup runs create, start and resume, so the login screen has already started its PIN
        // check when it is returned.
        return Robolectric.buildActivity(LoginActivity.class, clickAppInfoRow(menu, R.string.label_recovery_mnemonic)).setup().get();
    }

    @Test
    public void recoveryPhraseOpensOnlyAfterTheRightPin() {
        // The PIN is stored as its md5HashV1 hash, so typing the plain 13572468 later is what
        // matches it.
        BIDAuthProvider.getInstance().setPin(BIDUtil.md5HashV1("13572468"), null);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        // unlocked (the menu is open), the login factor still runs: a wrong PIN, then the user backs out
        LoginActivity login = openRecoveryPhrase(menu);
        // Even with the wallet open, the login screen starts the PIN check before the phrase is
        // shown.
        Intent check = shadowOf(login).getNextStartedActivity();
        assertEquals(PinVerificationActivity.class.getName(), check.getComponent().getClassName());
        PinVerificationActivity pin = Robolectric.buildActivity(PinVerificationActivity.class, check).setup().get();
        assertFalse(pin.errorText.isShown());
        // Entering eight digits runs the check with no submit button; a wrong value keeps the
        // screen open and shows the error.
        pin.pinView.setText("00000000");
        assertFalse(pin.isFinishing());
        assertTrue(pin.errorText.isShown());
        pin.backButton.performClick();
        // The PIN screen's result code is fed back to the login screen as its activity result, in
        // place of a real return.
        shadowOf(login).receiveResult(check, shadowOf(pin).getResultCode(), null);
        // A cancelled check starts nothing, so the backup screen is never reached.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());   // back on the menu

        // A fresh login screen from the same menu; the first one is finishing.
        login = openRecoveryPhrase(menu);
        check = shadowOf(login).getNextStartedActivity();
        pin = Robolectric.buildActivity(PinVerificationActivity.class, check).setup().get();
        pin.pinView.setText("13572468");
        shadowOf(login).receiveResult(check, shadowOf(pin).getResultCode(), null);
        Intent phrase = shadowOf(login).getNextStartedActivity();
        assertEquals(AccBackupActivity.class.getName(), phrase.getComponent().getClassName());
        // The backup screen is told it was opened from the menu through the MORE_TAB flow under
        // K_FLOW.
        assertEquals(AccBackupActivity.WORKFLOW_TYPE.MORE_TAB, phrase.getSerializableExtra("K_FLOW"));
    }

    /** A driver's licence as its registration leaves it in the wallet. */
    private static void enrolDriversLicence() {
        // The fields of a registered licence, stored locally through setDocument without a server
        // call.
        LinkedHashMap<String, Object> licence = new LinkedHashMap<>();
        licence.put("id", "D1234567");
        licence.put("type", RegisterDocType.DL.getValue());
        licence.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());
        licence.put("proofedBy", "blockid");
        // The trailing comma in the first name is part of the data; menuNamesUserFromIdDocument
        // still expects the first and last name joined by one space with no comma.
        licence.put("firstName", "Alice,");
        licence.put("lastName", "Doe");
        BIDDocumentProvider.getInstance().setDocument(licence);
    }

    @Test
    public void menuNamesUserFromIdDocument() {
        enrolDriversLicence();
        // An enrolled ID document supplies the name in place of the device name.
        assertEquals("Alice Doe", Robolectric.buildActivity(MenuActivity.class).setup().get().userNameText.getText().toString());
    }

    @Test
    public void accountOtpEntryOnlyWithAnAccount() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // With no linked account the OTP row is absent; every remaining row must still start an
        // activity for clickEachRow.
        assertFalse(clickEachRow(menu, menu.appInfoRecycler).contains(AccountOTPActivity.class.getName()));
    }

    private static AssetItem item(List<AssetItem> items, String name) {
        // First item whose display name matches; orElseThrow fails the test when the list lacks
        // it.
        return items.stream().filter(item -> name.equals(item.name)).findFirst().orElseThrow();
    }

    @Test
    public void myIdentityStartsEnrolmentOfAMissingDocument() {
        MyIdentityActivity identity = Robolectric.buildActivity(MyIdentityActivity.class).setup().get();
        List<AssetItem> documents = identity.identificationItems;

        // Calls the click handler directly with the list, the item's index and true; a licence
        // that is not enrolled starts its enrolment screen.
        identity.onAssetClicked(documents, documents.indexOf(item(documents, identity.getString(R.string.label_drivers_license))), true);
        assertEquals("com.ixdevik.kernel.ui.enrolldl.DLInformationActivity", shadowOf(identity).getNextStartedActivity().getComponent().getClassName());
    }

    /** LiveID enrolment from My Identity on a device with a back and a front camera: the LiveID row, tapped, offers enrolment and opens LiveID's screens. */
    @Test
    public void myIdentityLiveIdRowOpensLiveIdEnrolment() {
        ShadowCameraManager cameras = shadowOf(app.getSystemService(CameraManager.class));
        // Two cameras under IDs 0 and 1, so the LiveID row offers enrolment.
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        MyIdentityActivity identity = Robolectric.buildActivity(MyIdentityActivity.class).setup().get();
        RecyclerView rows = identity.findViewById(R.id.recycler_biometric_assets);
        // The index in biometricItems is used as the adapter position, so both are expected to
        // list rows in the same order.
        int liveId = identity.biometricItems.indexOf(item(identity.biometricItems, identity.getString(R.string.label_live_id)));

        ((AssetAdapter.AssetViewHolder) rows.findViewHolderForAdapterPosition(liveId)).rowLayout.performClick();
        ((EnrollmentDialog) ShadowDialog.getLatestDialog()).btn1.performClick();
        // Accepting the enrolment dialog through btn1 is what starts the LiveID information
        // screen.
        assertEquals(LiveIDInformationActivity.class.getName(), shadowOf(identity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myIdentityRemovesAnEnrolledDocumentOnServer() throws Exception {
        enrolDriversLicence();
        MyIdentityActivity identity = Robolectric.buildActivity(MyIdentityActivity.class).setup().get();
        List<AssetItem> documents = identity.identificationItems;

        // For an enrolled licence the same call shows a two-button removal confirmation instead of
        // enrolment.
        identity.onAssetClicked(documents, documents.indexOf(item(documents, identity.getString(R.string.label_drivers_license))), true);
        ErrorTwoButtonDialog confirm = (ErrorTwoButtonDialog) ShadowDialog.getLatestDialog();
        // The dialog's listener is called with BUTTON_POSITIVE directly rather than through a view
        // click.
        confirm.onClickListener.onClick(confirm, DialogInterface.BUTTON_POSITIVE);   // its confirm button
        // Removal goes through the server, so the test idles until the licence is no longer
        // enrolled locally.
        assertTrue(LoggedInWallet.idleUntil(() -> !BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.DL.getValue(),
                BIDDocumentProvider.RegisterDocCategory.identity_document.name())));
    }

    @Test
    public void myIdentityRefusesToRemoveTheLastAuthFactor() {
        MyIdentityActivity identity = Robolectric.buildActivity(MyIdentityActivity.class).setup().get();
        List<AssetItem> biometrics = identity.biometricItems;

        // Device auth is the wallet's only factor here, so asking to remove it must not offer
        // removal.
        identity.onAssetClicked(biometrics, biometrics.indexOf(item(biometrics, identity.getString(R.string.label_touch_id_face_id))), true);
        // an information dialog, not the removal confirmation
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ErrorTwoButtonDialog);
        // The factor is still enrolled after the dialog.
        assertTrue(BlockIDSDK.getInstance().isDeviceAuthEnrolled());
    }

    /** The tenant list Home keeps for offline use. */
    private static void keepTenantList() throws InterruptedException {
        // A one-element array so the callback lambda can set a flag the test reads.
        boolean[] fetched = new boolean[1];
        // Constructing the helper starts the fetch; the flag is set on completion whatever its
        // success value.
        new FetchTenantInfoHelper(success -> fetched[0] = true);
        assertTrue(LoggedInWallet.idleUntil(() -> fetched[0]));
        // The tenant list is serialised with Gson under the key Home keeps it under.
        SharedPrefsHelper.instance.putString("PREFS_KEY_TENANT_INFO_LIST", new Gson().toJson(new TenantInfo().getTenantInfoList()));
    }

    @Test
    public void accountOtpShowsEachAccountsPasscodeAndCopiesIt() throws Exception {
        List<BIDLinkedAccount> accounts = new ArrayList<>();
        // Two accounts, each paired with its own OTP seed.
        for (String[] user : new String[][]{{"alice", "JBSWY3DPEHPK3PXP"}, {"bob", "KRSXG5CTMVRXEZLU"}}) {
            BIDLinkedAccount account = LoggedInWallet.link(server, user[0] + "@example.com");
            // The account data is built from JSON with only a username and an OTP seed set.
            account.setAccount(new Gson().fromJson("{\"username\":\"" + user[0] + "\",\"otpSeed\":\"" + user[1] + "\"}", BIDAccount.class));
            accounts.add(account);
        }
        // The vault now holds these two seeded accounts, so both rows can compute passcodes.
        BIDVault.getInstance().setLinkedAccounts(accounts);
        keepTenantList();

        // With the choreographer paused, frames run only when GrantedSdk.frames advances them, so
        // the countdowns cannot spin forever.
        ShadowChoreographer.setPaused(true);   // the rows' endless countdowns draw at a display's pace
        AccountOTPActivity screen = Robolectric.buildActivity(AccountOTPActivity.class).setup().get();
        // 100 ms of frames lays out the list so both rows exist as children.
        GrantedSdk.frames(Duration.ofMillis(100));
        RecyclerView list = screen.findViewById(R.id.rv_users);
        assertEquals(2, list.getChildCount());
        // the second account's row, opened by its more button, shows its own code (and the first's closes)
        View more = list.getChildAt(1).findViewById(R.id.iv_more);
        assertTrue(more.isShown());
        more.performClick();
        // 500 ms of frames lets the expand and collapse animation finish before visibility is
        // read.
        GrantedSdk.frames(Duration.ofMillis(500));   // the rows' change runs its animation
        View row = list.getChildAt(1);
        assertTrue(row.findViewById(R.id.layout_account_otp).isShown());
        // Only one row shows its passcode at a time; opening the second closes the first.
        assertFalse(list.getChildAt(0).findViewById(R.id.layout_account_otp).isShown());
        // The expected code comes from the same account's OTP generator, and must be six digits,
        // as the row shows.
        String otp = accounts.get(1).getAccount().getAccountOTP().getOTP();
        assertTrue(otp.matches("\\d{6}"));
        assertEquals(otp, ((TextView) row.findViewById(R.id.txt_account_otp)).getText().toString());
        row.findViewById(R.id.iv_copy).performClick();
        // Copying puts the passcode in the first item of the primary clip.
        assertEquals(otp, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void accountOtpFetchesTheSeedsOfLinkedAccountsFromServer() throws Exception {
        // The account exists on the server only, so the screen must fetch its seed before showing
        // a code.
        LoggedInWallet.redeem(server, "authn-1", "bob");   // linked on the server, no seed yet
        keepTenantList();
        ShadowChoreographer.setPaused(true);   // the rows' endless countdowns draw at a display's pace
        AccountOTPActivity screen = Robolectric.buildActivity(AccountOTPActivity.class).setup().get();
        // The adapter is created only after the fetch completes, so the test waits for it.
        GrantedSdk.await(() -> screen.adapter != null);
        assertEquals(1, screen.adapter.getItemCount());
        RecyclerView list = screen.usersRecycler;
        list.measure(0, 0);
        // Layout so the single row exists as child 0 before its text is read.
        list.layout(0, 0, 1000, 2000);
        String shown = ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.txt_account_otp)).getText().toString();
        assertTrue(shown.matches("\\d{6}"));
        // The fetched seed was saved into the vault: the shown code equals the vault account's
        // current code.
        assertEquals(BIDVault.getInstance().getLinkedAccounts().get(0).getAccount().getAccountOTP().getOTP(), shown);
    }

    @Test
    public void zeroTrustCheckShowsEachCheckBesideItsIconAndOffersSetUp() {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The controller is kept so the screen can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<ZeroTrustSecCheckActivity> screen =
                Robolectric.buildActivity(ZeroTrustSecCheckActivity.class, clickAppInfoRow(menu, R.string.label_zero_trust_security_check)).setup();
        ZeroTrustSecCheckActivity check = screen.get();

        assertEquals(check.getString(R.string.label_touch_id_face_id), check.touchIdText.getText().toString());
        assertEquals(check.getString(R.string.label_screen_lock), check.screenLockText.getText().toString());
        assertEquals(check.getString(R.string.label_device_is_not_rooted), check.rootText.getText().toString());
        // Each check's text and icon share a parent, and the root check sits in a different row
        // than the touch-ID check.
        assertTrue(check.touchIdText.getParent() == check.touchIdIcon.getParent() && check.screenLockText.getParent() == check.screenLockIcon.getParent()
                && check.rootText.getParent() == check.rootIcon.getParent() && check.rootIcon.getParent() != check.touchIdIcon.getParent());
        // No listener because setUp marked the device secure.
        assertFalse(check.screenLockIcon.hasOnClickListeners());   // device has a screen lock
        check.touchIdIcon.performClick();                          // no fingerprint enrolled
        assertEquals("android.settings.FINGERPRINT_ENROLL", shadowOf(check).getNextStartedActivity().getAction());

        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);   // the lock is removed meanwhile
        // Pausing and resuming the screen re-reads the checks, so the lock removed just before now
        // fails.
        screen.pause().resume();
        check.screenLockIcon.performClick();
        assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(check).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutFillsTemplateAndEulaShowsTheShippedAgreement() {
        Intent about = new Intent(app, WebViewActivity.class).putExtra("K_WEBVIEW_FLOW", MenuActivity.WebViewContentType.ABOUT);
        ActivityController<WebViewActivity> aboutScreen = Robolectric.buildActivity(WebViewActivity.class, about).setup();
        WebViewActivity page = aboutScreen.get();
        ShadowWebView web = shadowOf(page.webView);
        // The ABOUT flow loads an HTML template holding the version placeholder.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("lblVersionValue"));
        // The shadow web view never finishes loading by itself, so the page-finished callback is
        // called directly.
        web.getWebViewClient().onPageFinished(page.webView, "about:blank");   // the page has loaded
        // After loading, the screen fills the template through JavaScript with the app version
        // string.
        assertTrue(web.getLastEvaluatedJavascript().contains(page.getString(R.string.app_version)));
        // left and come back to: the network receiver is held while the page shows, and only then
        aboutScreen.pause().resume().pause();
        // After the final pause, the connectivity receiver is no longer registered with the
        // application.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(held -> held.broadcastReceiver == page.connectivityReceiver));

        Intent eula = new Intent(app, WebViewActivity.class).putExtra("K_WEBVIEW_FLOW", MenuActivity.WebViewContentType.EULA);
        WebViewActivity eulaPage = Robolectric.buildActivity(WebViewActivity.class, eula).setup().get();
        String url = shadowOf(eulaPage.webView).getLastLoadedUrl();
        // The EULA is loaded from the app's bundled assets rather than the network.
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // The asset path is the URL minus the asset prefix; tags are replaced by spaces so words
        // from adjacent elements stay apart.
        String text = AssetReader.instance.readAssetFile(url.substring("file:///android_asset/".length())).replaceAll("<[^>]*>", " ");
        assertTrue(text, text.contains("End User Licence Agreement") && text.contains("you accept this agreement"));
    }

    @Test
    public void notificationsScreenClosesOnBack() {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        screen.findViewById(R.id.img_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void needHelpSendsReportWithLogsAndAttachments() {
        NeedHelpActivity help = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        help.descriptionEdit.setText("The QR scanner does not open");
        // The attachment URI is added straight to the screen's list, bypassing the picker.
        help.attachments.add(Uri.parse("content://files/screenshot.png"));
        help.findViewById(R.id.btn_submit).performClick();

        Intent sent = shadowOf(help).getNextStartedActivity();
        // A send-multiple intent, so attachments travel as a stream list.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // The description starts the body; more text may follow it.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("The QR scanner does not open"));
        // The stream holds exactly the one added attachment.
        assertEquals(1, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(help.isFinishing());
    }

    @Test
    public void needHelpWithoutMailAppSaysSo() {
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // which is how a device without a mail app behaves.
        shadowOf(app).checkActivities(true);
        NeedHelpActivity help = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        help.findViewById(R.id.btn_submit).performClick();
        // The failure to send shows an error dialog instead of closing the screen.
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        // one button, with its own word
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.btn_dialog_error_btn1)).getText().toString());
        assertFalse(dialog.findViewById(R.id.btn_dialog_error_btn2).isShown());
        assertFalse(help.isFinishing());
    }
}
