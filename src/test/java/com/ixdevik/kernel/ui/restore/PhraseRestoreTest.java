package com.ixdevik.kernel.ui.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.GrantedLicence;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.restore.restoresuccess.RestoreSuccessActivity;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Restore from the phrase (JOBS K2) on RestoreJobsTest's device, behind the licence step only: its
 * answer is handed over granted (GrantedLicence; the stand-in itself always refuses). A class of its
 * own: a shadow makes another Robolectric sandbox, where the app's native library can't load twice.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = GrantedLicence.class)
public class PhraseRestoreTest {

    @Test
    public void restoreFromThePhraseEndsOnHomeWithTheWalletsDocuments() throws Exception {
        // The old device: a wallet with a document registered on the tenant.
        RestoreJobsTest device = new RestoreJobsTest();
        device.setUp();
        GrantedSdk.register(RestoreJobsTest.server, "mod_misc");
        LinkedHashMap<String, Object> card = new LinkedHashMap<>(Map.of("id", "M-1", "type", "membership",
                "category", "misc_document", "proofedBy", "acme", "memberNo", "M-1"));
        boolean[] registered = new boolean[1];
        BlockIDSDK.getInstance().registerDocument(RuntimeEnvironment.getApplication(), card, null, "session", "reference",
                (success, error) -> registered[0] = success);
        GrantedSdk.await(() -> registered[0]);
        String did = BlockIDSDK.getInstance().getDID();
        String words = String.join(" ", BlockIDSDK.getInstance().getMnemonic());

        // The new device; the phrase pasted into the first field spreads over all twelve.
        device.setUp();
        RestoreWalletActivity screen = Robolectric.buildActivity(RestoreWalletActivity.class).setup().get();
        screen.phraseLayouts[0].getEditText().setText(words);
        assertEquals(words.substring(words.lastIndexOf(' ') + 1), screen.phraseLayouts[11].getEditText().getText().toString());
        screen.restoreButton.performClick();
        RestoreSuccessActivity done = RestoreJobsTest.next(RestoreJobsTest.next(screen, AccountRestorationActivity.class), RestoreSuccessActivity.class);
        done.finishButton.performClick();
        RestoreJobsTest.next(done, HomeActivity.class);

        assertEquals(did, BlockIDSDK.getInstance().getDID());
        assertTrue(BlockIDSDK.getInstance().isReady());
        assertEquals(RestoreJobsTest.server.baseUrl(), BlockIDSDK.getInstance().getAppTenant().getDns());
        assertFalse(BlockIDSDK.getInstance().getAppTenant().getTenantId().isEmpty());
        assertTrue(BIDDocumentProvider.getInstance().getUserDocument("M-1", "membership", "misc_document").contains("\"memberNo\":\"M-1\""));
    }
}
