/*
 * Drives the wallet-restore screens under Robolectric against a locally started
 * IdentityPlatformServer. setUp points the app's tenant at that server and leaves the SDK
 * unregistered before each test; the QR test calls setUp a second time to turn the same process
 * from the old device into the new one. Helpers build a throwaway wallet's phrase and DID, read
 * the QR bitmap a screen shows with ZXing, and build restore packets in the JSON shape the scanner
 * reads. The tests cover QR frames scanned in any order, the restore options menu, a phrase
 * failing its checksum, a non-packet QR, camera permission for scanning and for the selfie path,
 * and the QR screen before a LiveID exists.
 */
package com.ixdevik.kernel.ui.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.Manifest;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.liveid.LiveIDInformationActivity;
import com.ixdevik.kernel.ui.registerationscreen.RegisterTenant;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreAccountInfoActivity;
import com.ixdevik.kernel.ui.restore.viaQR.ScanWalletContentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.ui.restore.viaQR.WalletContentsQRActivity;
import com.ixdevik.kernel.utils.DataHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Restore jobs on a device with no wallet yet; the app's tenant is on the server
 * stand-in (as registration by QR sets it).
 */
@RunWith(AppTestRunner.class)
public class RestoreJobsTest {

    /** Started once and left running: answers to requests still in flight reach no closed port. */
    static IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // The server is static, so the first test starts it and later tests reuse it, including
        // the second setUp inside the QR test; the config entry is therefore added only once. Its
        // key is the package name with dots turned into underscores, so a package a.b.c gives
        // mobile_app_configs.a_b_c.
        if (server == null) {
            server = IdentityPlatformServer.start();
            // The tenant's settings for this app allow restoring a wallet with a LiveID selfie.
            server.config.add("mobile_app_configs." + RuntimeEnvironment.getApplication().getPackageName().replace(".", "_"),
                    JsonParser.parseString("{\"blockidsdk\":{\"liveid_selfie\":{\"restore_wallet_enabled\":true}}}"));
        }
        // Set on every call because Robolectric resets shadow state between tests, so an earlier
        // test's secure-device flag does not carry over.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // The tenant's API is the local server's base URL, so every SDK request from the screens
        // goes to that server.
        RegisterTenant tenant = new RegisterTenant();
        tenant.tag = "acme";
        tenant.community = "default";
        tenant.api = server.baseUrl();
        MainApplication.instance.tenant = tenant;
        // Turned off so the app uses the tenant set above; tearDown turns it back on so other test
        // classes sharing this static flag are not affected.
        MainApplication.useDefaultTenant = false;
        // A fresh, unregistered SDK, as the app's own reset leaves it (BaseActivity.resetAndShowUnregistered).
        DataHelper.getInstance().clearData();
        // Cleared before the SDK reset so packets or restore mode left by an earlier test, or by
        // the old-device half of the QR test, do not reach the next screen.
        BlockIDSDK.getInstance().resetRestorationData();
        MainApplication.resetSdk("test start");
    }

    @After
    public void tearDown() {
        // Puts back the default for test classes that run after this one in the same process.
        MainApplication.useDefaultTenant = true;
    }

    /** The 12 words of a new wallet (made and dropped), and its DID. */
    private static List<String> oldWallet(List<String> did) {
        // The first wallet's DID goes into the caller's list and its words are copied into a new
        // list, because the second initiateWallet replaces that wallet and the words are read only
        // after it is gone.
        BlockIDSDK.getInstance().initiateWallet();
        did.add(BlockIDSDK.getInstance().getDID());
        List<String> words = new ArrayList<>(BlockIDSDK.getInstance().getMnemonic());
        BlockIDSDK.getInstance().initiateWallet();
        return words;
    }

    /** The activity that screen started last, started in its turn. */
    static <T extends android.app.Activity> T next(android.app.Activity screen, Class<T> type) throws Exception {
        // A one-slot array lets the lambda keep the intent it found. The first half of the
        // condition stops the lambda from taking a second started intent if it is evaluated again.
        Intent[] started = new Intent[1];
        GrantedSdk.await(() -> started[0] != null || (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The class name is compared before building, so a wrong screen fails with both names
        // shown instead of failing later inside setup.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The activity is built from the started intent itself, so its extras reach the new
        // screen.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The text of the QR code the screen shows now, read as a scanner reads it. */
    private static String readQr(WalletContentsQRActivity screen) throws Exception {
        // This assumes the image view holds a BitmapDrawable, which is how the QR screen shows its
        // code.
        Bitmap bitmap = ((BitmapDrawable) screen.qrImageView.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are copied row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The PURE_BARCODE hint tells ZXing the image holds only the code with nothing around it,
        // so it reads the code directly instead of searching a photo for it.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void walletShownAsQrOnTheOldDeviceIsRestoredByScanningIt() throws Exception {
        // Registers a wallet on the server; this is the old device's wallet that the new device
        // must end up with.
        GrantedSdk.register(server);
        LinkedHashMap<String, Object> liveId = new LinkedHashMap<>();
        liveId.put("id", BIDAuthProvider.K_LIVEID_DOCUMENT_ID);
        liveId.put("type", RegisterDocType.LIVE_ID.getValue());
        liveId.put("category", "identity_document");
        liveId.put("proofedBy", "blockid");
        liveId.put("face", "face");
        // A LiveID must exist before the QR screen opens;
        // walletIsNotShownAsQrBeforeALiveIdIsEnrolled shows the screen has no chunks without one.
        BIDAuthProvider.getInstance().setLiveID(liveId);
        // Kept before the second setUp resets the SDK, then compared once the scans are done.
        String did = BlockIDSDK.getInstance().getDID();
        WalletContentsQRActivity old = Robolectric.buildActivity(WalletContentsQRActivity.class).setup().get();
        List<String> frames = new ArrayList<>();
        // Each pass reads the code on screen, then moves the main looper on 400 ms so the screen
        // shows its next chunk. With three chunks, three passes collect frames 0, 1 and 2, as long
        // as 400 ms is enough to advance one frame.
        for (int i = 0; i < old.qrChunks.size(); i++) {
            frames.add(readQr(old));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }

        // The new device: no wallet; the frames are scanned last first.
        setUp();
        // Reversed so the scanner must put the packets in order by their index fields, not by
        // arrival.
        Collections.reverse(frames);
        ScanWalletContentActivity scan = Robolectric.buildActivity(ScanWalletContentActivity.class).setup().get();
        for (String frame : frames) {
            scan.onQRScanResultResponse(frame);
        }
        // Runs the work posted after the last frame, so the restore has finished before the DID is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(did, BlockIDSDK.getInstance().getDID());
        assertTrue(BlockIDSDK.getInstance().isRestoreModeOn());
    }

    /** From registration's "restore" link: the options come once the tenant config answers; each opens its path, whose back returns to them. */
    @Test
    public void restoreOptionsOpenEachPathAndBackReturnsToThem() throws Exception {
        // The recover link on the registration screen starts RestoreOptionsActivity, which is
        // built here from the very intent it started.
        UserNotRegisterActivity register = Robolectric.buildActivity(UserNotRegisterActivity.class).setup().get();
        register.findViewById(R.id.txt_recover).performClick();
        RestoreOptionsActivity screen = Robolectric.buildActivity(RestoreOptionsActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        // The progress bar hides once the tenant config has answered, and only then are the option
        // cards set up.
        GrantedSdk.await(() -> screen.progressBar.getVisibility() == View.GONE);
        // The tenant's config offers the LiveID selfie restore.
        Map<Integer, Class<? extends Activity>> paths = Map.of(R.id.layout_recover_wallet, RestoreWalletActivity.class,
                R.id.layout_recover_wallet_and_accounts, RestoreAccountInfoActivity.class,
                R.id.layout_recover_wallet_with_selfie, RestoreWalletWithLiveIDInfo.class);
        // Map.of has no fixed iteration order, but each path is opened and closed on its own, so
        // the order does not matter.
        for (Map.Entry<Integer, Class<? extends Activity>> path : paths.entrySet()) {
            View card = screen.findViewById(path.getKey());
            // Both checks are needed: a card can be visible yet never laid out, which leaves its
            // height at zero.
            assertTrue(card.isShown() && card.getHeight() > 0);
            card.performClick();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(path.getValue().getName(), intent.getComponent().getClassName());
            Activity opened = Robolectric.buildActivity(path.getValue(), intent).setup().get();
            // Back on each path must only finish that screen; any started activity would mean the
            // app sent the user back to registration.
            opened.findViewById(R.id.img_back).performClick();
            assertTrue(opened.isFinishing());
            assertNull("no reset to registration", shadowOf(opened).getNextStartedActivity());
        }
    }

    @Test
    public void aPhraseThatFailsItsChecksumShowsTheErrorUntilEdited() {
        RestoreWalletActivity screen = Robolectric.buildActivity(RestoreWalletActivity.class).setup().get();
        // The whole phrase goes into the first field, so the test relies on that field taking all
        // twelve words. Twelve copies of one valid word fail the mnemonic checksum.
        screen.phraseLayouts[0].getEditText().setText(String.join(" ", Collections.nCopies(12, "abandon")));
        screen.restoreButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.errorLayout.getVisibility());
        assertEquals(screen.getString(R.string.label_try_again), screen.restoreButton.getText().toString());
        // An empty DID and restore mode still off show that no wallet was made from the rejected
        // phrase.
        assertEquals("", BlockIDSDK.getInstance().getDID());
        assertFalse(BlockIDSDK.getInstance().isRestoreModeOn());

        // Editing any field, here the last, must hide the error; the test checks only that, not
        // whether the new phrase is valid.
        screen.phraseLayouts[11].getEditText().setText("about");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.errorLayout.getVisibility());
    }

    /** Packet i of total, as the old device sends it. */
    private static String packet(String did, String data, int index, int total) {
        // The JSON is built by joining strings with no escaping, so did and data must hold no
        // quotes or backslashes; NO_WRAP Base64 data never does.
        return "{\"did\":\"" + did + "\",\"data\":\"" + data + "\",\"purpose\":\"restore\",\"index\":" + index + ",\"total\":" + total + "}";
    }

    @Test
    public void qrPacketsJoinInIndexOrderWhateverOrderTheyAreScannedIn() {
        List<String> did = new ArrayList<>();
        List<String> words = oldWallet(did);
        // Clears restoration state after the helper's wallets, so the DID read before the last
        // packet is empty.
        BlockIDSDK.getInstance().resetRestorationData();
        // NO_WRAP keeps line breaks out of the Base64, since line breaks would split a packet's
        // data field.
        String data = Base64.encodeToString(("{\"mnemonic\":[\"" + String.join("\",\"", words) + "\"]}").getBytes(), Base64.NO_WRAP);
        // For a 100-character string, third is 33 and the parts span 0–33, 33–66 and 66–100; the
        // last part takes the remainder left by integer division.
        int third = data.length() / 3;
        String[] parts = {data.substring(0, third), data.substring(third, 2 * third), data.substring(2 * third)};
        ScanWalletContentActivity scan = Robolectric.buildActivity(ScanWalletContentActivity.class).setup().get();
        // Indexes 2 and 0 arrive first and index 0 comes twice; the repeat must not count as a new
        // packet, so two of three distinct packets give no wallet yet.
        scan.onQRScanResultResponse(packet(did.get(0), parts[2], 2, 3));
        scan.onQRScanResultResponse(packet(did.get(0), parts[0], 0, 3));
        scan.onQRScanResultResponse(packet(did.get(0), parts[0], 0, 3));
        assertEquals("", BlockIDSDK.getInstance().getDID());
        // The missing index 1 completes the set, and idling the looper lets the join and restore
        // run.
        scan.onQRScanResultResponse(packet(did.get(0), parts[1], 1, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(did.get(0), BlockIDSDK.getInstance().getDID());
    }

    @Test
    public void aQrThatIsNotARestorePacketStartsTheSequenceAgain() {
        ScanWalletContentActivity scan = Robolectric.buildActivity(ScanWalletContentActivity.class).setup().get();
        // A real first packet is scanned first, so the test can show that a non-packet QR throws
        // away what was already collected.
        scan.onQRScanResultResponse(packet("did-1", "AAAA", 0, 2));
        scan.onQRScanResultResponse("https://example.com/not-a-packet");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.scannedPackets.isEmpty());
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.label_error_invalid_qr), dialog.messageView.getText().toString());
    }

    /** With the camera already granted, the QR scanner starts as the screen opens, and back leaves it. */
    @Test
    public void withTheCameraGrantedTheQrScannerStartsAndBackLeavesIt() {
        // Granted before the screen is built, so onCreate finds the camera allowed and asks for
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanWalletContentActivity scan = Robolectric.buildActivity(ScanWalletContentActivity.class).setup().get();
        assertNull(shadowOf(scan).getLastRequestedPermission());
        // qrScannerHelper is set only when scanning has started.
        assertNotNull("scanning started", scan.qrScannerHelper);
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
    }

    /** Continue asks for the camera: denied, the screen says so; granted, the restore stops at the refused licence. */
    @Test
    public void selfieRestoreAsksForTheCameraAndStopsAtTheRefusedLicence() throws Exception {
        RestoreWalletWithLiveIDInfo screen = Robolectric.buildActivity(RestoreWalletWithLiveIDInfo.class).setup().get();
        screen.continueButton.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The permission reply is delivered directly to the screen, since Robolectric shows no
        // system dialog.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.label_document_camera_permission_alert),
                ((ErrorDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
        // After a denial the progress bar stays hidden, because no restore work was started.
        assertEquals(View.GONE, screen.progressBar.getVisibility());

        // The app-level grant is set too, so any check the screen makes of the permission agrees
        // with the granted result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Right after the grant the progress bar shows the restore has begun; the wait below
        // covers the server round trip until it hides again.
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        GrantedSdk.await(() -> screen.progressBar.getVisibility() == View.GONE);
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        // The restore ends with the recovery-failed title, and restore mode stays off.
        assertEquals(screen.getString(R.string.label_wallet_recovery_fail), dialog.titleView.getText().toString());
        assertFalse(BlockIDSDK.getInstance().isRestoreModeOn());
    }

    @Test
    public void walletIsNotShownAsQrBeforeALiveIdIsEnrolled() {
        // The wallet is registered but no LiveID is set, the opposite of the QR restore test.
        GrantedSdk.register(server);
        WalletContentsQRActivity old = Robolectric.buildActivity(WalletContentsQRActivity.class).setup().get();
        // Without a LiveID the screen makes no chunks at all, and offers enrolment instead.
        assertNull(old.qrChunks);
        assertEquals(View.VISIBLE, old.enrollButton.getVisibility());
        old.enrollButton.performClick();
        assertEquals(LiveIDInformationActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }
}
