package com.ixdevik.kernel.ui.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.LiveIDSelfieScannerActivity;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.GrantedLicence;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.restore.restoresuccess.RestoreSuccessActivity;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Restore from the phrase and with a LiveID selfie on RestoreJobsTest's device,
 * behind the licence step only: its answer is handed over granted (GrantedLicence; the stand-in
 * itself always refuses). A class of its own: a shadow makes another Robolectric sandbox, where the
 * app's native library can't load twice.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = GrantedLicence.class)
public class GrantedRestoreTest {

    private final RestoreJobsTest device = new RestoreJobsTest();

    /** The old device: a wallet with a document registered on the tenant; its DID and words. */
    private String[] oldWalletWithADocument() throws Exception {
        device.setUp();
        GrantedSdk.register(RestoreJobsTest.server, "mod_misc");
        LinkedHashMap<String, Object> card = new LinkedHashMap<>(Map.of("id", "M-1", "type", "membership",
                "category", "misc_document", "proofedBy", "acme", "memberNo", "M-1"));
        boolean[] registered = new boolean[1];
        BlockIDSDK.getInstance().registerDocument(RuntimeEnvironment.getApplication(), card, null, "session", "reference",
                (success, error) -> registered[0] = success);
        GrantedSdk.await(() -> registered[0]);
        String[] wallet = {BlockIDSDK.getInstance().getDID(), String.join(" ", BlockIDSDK.getInstance().getMnemonic())};
        device.setUp();
        return wallet;
    }

    /** The restore's end: restoration, its success screen, then Home on the old wallet with its document. */
    private static void endsOnHomeWithTheOldWallet(android.app.Activity screen, String did) throws Exception {
        RestoreSuccessActivity done = RestoreJobsTest.next(RestoreJobsTest.next(screen, AccountRestorationActivity.class), RestoreSuccessActivity.class);
        done.finishButton.performClick();
        RestoreJobsTest.next(done, HomeActivity.class);

        assertEquals(did, BlockIDSDK.getInstance().getDID());
        assertTrue(BlockIDSDK.getInstance().isReady());
        assertFalse(BlockIDSDK.getInstance().isRestoreModeOn());
        assertEquals(RestoreJobsTest.server.baseUrl(), BlockIDSDK.getInstance().getAppTenant().getDns());
        assertFalse(BlockIDSDK.getInstance().getAppTenant().getTenantId().isEmpty());
        assertTrue(BIDDocumentProvider.getInstance().getUserDocument("M-1", "membership", "misc_document").contains("\"memberNo\":\"M-1\""));
    }

    @Test
    public void restoreFromThePhraseEndsOnHomeWithTheWalletsDocuments() throws Exception {
        String[] wallet = oldWalletWithADocument();
        // The new device; the phrase pasted into the first field spreads over all twelve.
        RestoreWalletActivity screen = Robolectric.buildActivity(RestoreWalletActivity.class).setup().get();
        screen.phraseLayouts[0].getEditText().setText(wallet[1]);
        assertEquals(wallet[1].substring(wallet[1].lastIndexOf(' ') + 1), screen.phraseLayouts[11].getEditText().getText().toString());
        screen.restoreButton.performClick();
        endsOnHomeWithTheOldWallet(screen, wallet[0]);
    }

    /**
     * From registration's restore options, the selfie card, Continue and the camera granted (the
     * system's answer handed to the screen): the SDK's selfie page opens on its session, and what
     * the page posts (the words of the wallet that the selfie matched) comes back through the
     * session's polling.
     */
    private static RestoreWalletWithLiveIDInfo selfiePagePosts(String answer) throws Exception {
        UserNotRegisterActivity register = Robolectric.buildActivity(UserNotRegisterActivity.class).setup().get();
        register.findViewById(R.id.txt_recover).performClick();
        RestoreOptionsActivity options = Robolectric.buildActivity(RestoreOptionsActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        GrantedSdk.await(() -> options.progressBar.getVisibility() == View.GONE);
        options.findViewById(R.id.layout_recover_wallet_with_selfie).performClick();
        RestoreWalletWithLiveIDInfo info = RestoreJobsTest.next(options, RestoreWalletWithLiveIDInfo.class);
        assertTrue(info.continueButton.isShown());
        info.continueButton.performClick();
        // The system's permission dialog opens on the camera.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(info).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode,
                RestoreWalletWithLiveIDInfo.cameraPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        LiveIDSelfieScannerActivity scanner = RestoreJobsTest.next(info, LiveIDSelfieScannerActivity.class);
        WebView page = scanner.findViewById(com.ixdevik.blockid.sdk.R.id.webview_selfie_scanner);
        GrantedSdk.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        String session = new String(Base64.decode(Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("session"), Base64.DEFAULT));
        GrantedSdk.pagePosts(session + "/response", answer, scanner::isFinishing);
        return info;
    }

    @Test
    public void restoreWithASelfieEndsOnHomeWithTheMatchedWallet() throws Exception {
        String[] wallet = oldWalletWithADocument();
        RestoreWalletWithLiveIDInfo info = selfiePagePosts("{\"mnemonic\":[\"" + wallet[1].replace(" ", "\",\"") + "\"]}");
        endsOnHomeWithTheOldWallet(info, wallet[0]);
    }

    @Test
    public void aSelfieAnswerWithoutValidWordsIsAFailedRestore() throws Exception {
        device.setUp();
        RestoreWalletWithLiveIDInfo info = selfiePagePosts("{\"mnemonic\":[\"abandon\",\"abandon\"]}");
        GrantedSdk.await(() -> info.progressBar.getVisibility() == View.GONE);
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.label_wallet_recovery_fail), dialog.titleView.getText().toString());
        assertEquals("", BlockIDSDK.getInstance().getDID());
        assertFalse(BlockIDSDK.getInstance().isRestoreModeOn());
    }
}
