/*
 * Tests SIM selection for phone binding and the hand-off to the device's SMS app, against a
 * locally started IdentityPlatformServer. Before each test a wallet is registered with mod_phone
 * and READ_PHONE_STATE is granted. The main test feeds three subscriptions, checks the list the
 * screen builds, and waits until the screen holds an SMS service number. It then follows the
 * composer dialog into SimVerificationActivity and checks the SENDTO intent that screen starts.
 * The other test covers a device with no subscriptions.
 */
package com.ixdevik.kernel.ui.simbindingworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * Phone / SIM binding from My Identity, for a registered wallet on the server stand-in.
 * The SMS itself is the device's SMS app's to send: the job ends at the composer it opens.
 */
@RunWith(AppTestRunner.class)
public class SimBindingJobsTest {

    /** Started once and left running: answers to requests still in flight reach no closed port. */
    private static IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // The server is static, so it is started by the first test and reused by later ones.
        if (server == null) {
            server = IdentityPlatformServer.start();
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        BlockIDSDK.getInstance().resetRestorationData();
        MainApplication.resetSdk("test start");
        // The wallet is registered with the phone module, which the SIM screens need.
        GrantedSdk.register(server, "mod_phone");
        // Granted up front so the screen can read subscriptions without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static SimSelectionActivity open() {
        // The extra marks entry from phone verification, the path these tests follow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimSelectionActivity.class)
                .putExtra("K_IS_FROM_PHONE_VERIFICATION", true);
        return Robolectric.buildActivity(SimSelectionActivity.class, intent).setup().get();
    }

    @Test
    public void simBindingSendsTheSessionToTheTenantsSmsGateway() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("Acme Mobile").setIccId("8901").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setCarrierName("No service").setIccId("8902").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(3).setCarrierName("Beta Tel").setIccId("8903").buildSubscriptionInfo());
        SimSelectionActivity screen = open();
        // The subscription whose carrier name is "No service" is left out, so two of the three
        // remain and the first one fed stays first.
        assertEquals(2, screen.simDetails.size());
        assertEquals("Acme Mobile", screen.simDetails.get(0).carrierName);
        assertFalse(screen.noSimText.isShown());
        // The service number is set only after the screen's exchange with the server, so the test
        // waits for it before checking what the exchange left.
        GrantedSdk.await(() -> screen.smsServiceNumber != null);

        // A phone session was made on the tenant's session service; the SMS carries it to the gateway.
        assertFalse(TextUtils.isEmpty(screen.unusedText));
        // unusedText must be non-empty and unusedText2 must equal the server's base URL, so both
        // values come from the session exchange with this server.
        assertEquals(server.baseUrl(), screen.unusedText2);
        RecyclerView sims = screen.simRecyclerView;
        // Measured and laid out by hand at 1000 by 2000 pixels, so the rows get positions that can
        // be compared.
        sims.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        sims.layout(0, 0, 1000, 2000);
        // each SIM is a row of its own, one below the other
        assertEquals(sims.getChildAt(0).getBottom(), sims.getChildAt(1).getTop());
        ((SimDetailAdapter.ViewHolder) sims.findViewHolderForAdapterPosition(0)).cardView.performClick();
        screen.sendTextButton.performClick();
        SmsComposerDialog composer = (SmsComposerDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.label_sms_composer_message), composer.<TextView>findViewById(R.id.txt_dialog_sms_composer_message).getText().toString());
        // Confirming the composer starts SimVerificationActivity, and that screen in turn starts
        // the SMS intent.
        composer.okButton.performClick();
        Intent verification = shadowOf(screen).getNextStartedActivity();
        SimVerificationActivity sending = Robolectric.buildActivity(SimVerificationActivity.class, verification).setup().get();
        Intent sms = shadowOf(sending).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + screen.smsServiceNumber, sms.getDataString());
        // The SMS body is NO_WRAP Base64; once decoded it must contain unusedText, which ties the
        // message to the session made above.
        assertTrue(new String(Base64.decode(sms.getStringExtra("sms_body"), Base64.NO_WRAP)).contains(screen.unusedText));
    }

    @Test
    public void noSimShowsTheNoSimCardAndStartsNothing() {
        // No subscriptions are set here, so the screen finds none.
        SimSelectionActivity screen = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.noSimCard.getVisibility());
        assertTrue(screen.noSimText.isShown());
        // INVISIBLE, not GONE, so the button keeps its space while hidden; a null unusedText shows
        // no session was made.
        assertEquals(View.INVISIBLE, screen.sendTextButton.getVisibility());
        assertNull(screen.unusedText);
    }
}
