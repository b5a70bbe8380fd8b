/*
 * Drives the two data-transfer activities with the intents the partner app sends.
 * VIDToBIDDataTransferActivity restores a wallet from a Base64 JSON payload holding a mnemonic and
 * a tenant, and BIDToVIDDataTransferActivity handles the partner's completion flag. setUp starts
 * one shared server on first use, then wipes the app data, the SDK's restore state and the SDK
 * itself, so each test begins with no wallet. Tests advance the main looper by two seconds so
 * queued and delayed main-thread work runs before they check the DID, restore mode, readiness and
 * dialogs.
 */
package com.ixdevik.kernel.ui.dataTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.utils.DataHelper;
import com.ixdevik.kernel.utils.SuccessDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import strings.StringLookup;

/**
 * Transfer between this app and the partner app: the partner app's intents, as it
 * sends them; the tenant is on the server stand-in.
 */
@RunWith(AppTestRunner.class)
public class DataTransferJobsTest {

    /** Started once and left running: answers to requests still in flight reach no closed port. */
    private static IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Lazy start: the first test creates the static server and later tests reuse it; it is
        // never stopped.
        if (server == null) {
            server = IdentityPlatformServer.start();
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // A device with no wallet, as the app's own reset leaves it.
        DataHelper.getInstance().clearData();
        // Order matters: app data first, then the SDK's restoration data, then the SDK reset. This
        // way neither a wallet nor restore mode survives from an earlier test.
        BlockIDSDK.getInstance().resetRestorationData();
        MainApplication.resetSdk("test start");
    }


    @Test
    public void walletSentByThePartnerAppIsRestoredWithTheSameDid() {
        // A wallet is created only to obtain a real DID and its mnemonic. The restoration data is
        // reset before the transfer, and the DID after the transfer must equal the one taken here.
        BlockIDSDK.getInstance().initiateWallet();
        String did = BlockIDSDK.getInstance().getDID();
        List<String> words = new ArrayList<>(BlockIDSDK.getInstance().getMnemonic());
        BlockIDSDK.getInstance().resetRestorationData();
        // The payload JSON holds the mnemonic as a string array and a tenant whose dns is the
        // server URL. It is Base64-encoded with NO_WRAP so the extra carries no line breaks.
        String payload = "{\"mnemonic\":[\"" + String.join("\",\"", words) + "\"],\"tenant\":{\"tenantTag\":\"acme\","
                + "\"community\":\"default\",\"dns\":\"" + server.baseUrl() + "\"}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIDToBIDDataTransferActivity.class)
                .setAction(StringLookup.decode(-148175450654315L))
                .putExtra(StringLookup.decode(-148360134248043L), Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP));

        // hasPayload confirms the activity read the extra; the two-second idle then lets the
        // restore run on the main looper.
        VIDToBIDDataTransferActivity screen = Robolectric.buildActivity(VIDToBIDDataTransferActivity.class, intent).setup().get();
        assertTrue(screen.hasPayload);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(did, BlockIDSDK.getInstance().getDID());
        assertTrue(BlockIDSDK.getInstance().isRestoreModeOn());
        // The parsed payload keeps the tenant's dns, which is checked against the server URL.
        assertEquals(server.baseUrl(), screen.payload.tenant.getDns());
    }

    @Test
    public void aPayloadWithoutAValidPhraseRestoresNothing() {
        // Two words are not a valid phrase, and the payload has no tenant. After the same handling
        // the SDK must have no DID, and restore mode must stay off.
        String payload = "{\"mnemonic\":[\"one\",\"two\"]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIDToBIDDataTransferActivity.class)
                .setAction(StringLookup.decode(-148175450654315L))
                .putExtra(StringLookup.decode(-148360134248043L), Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP));
        Robolectric.buildActivity(VIDToBIDDataTransferActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", BlockIDSDK.getInstance().getDID());
        assertFalse(BlockIDSDK.getInstance().isRestoreModeOn());
    }

    @Test
    public void acknowledgedTransferWipesThisWalletAndSaysSo() {
        // GrantedSdk.register yields a registered wallet, confirmed by a non-empty DID before the
        // transfer.
        GrantedSdk.register(server);
        assertNotEquals("", BlockIDSDK.getInstance().getDID());
        // complete=true is the partner app's acknowledgement. After it, the SDK must no longer be
        // ready, and a success dialog must show the transfer label.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), BIDToVIDDataTransferActivity.class)
                .putExtra("complete", true);
        BIDToVIDDataTransferActivity screen = Robolectric.buildActivity(BIDToVIDDataTransferActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(BlockIDSDK.getInstance().isReady());
        SuccessDialog dialog = (SuccessDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.label_transfer_successful), ((TextView) dialog.findViewById(R.id.txt_dialog_message)).getText().toString());
        // A second two-second idle is needed: only after further delayed work has the dialog
        // closed and the activity begun finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestSentBackFromThisAppRelaunchesItWithoutReset() {
        GrantedSdk.register(server);
        // With K_REQUEST_RECEIVED_FROM_BID also set, LauncherActivity must be started already
        // during setup, as checked before any idling. The wallet must still be ready after the two
        // seconds.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), BIDToVIDDataTransferActivity.class)
                .putExtra("complete", true).putExtra("K_REQUEST_RECEIVED_FROM_BID", true);
        BIDToVIDDataTransferActivity screen = Robolectric.buildActivity(BIDToVIDDataTransferActivity.class, intent).setup().get();
        assertEquals(LauncherActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(BlockIDSDK.getInstance().isReady());
    }
}
