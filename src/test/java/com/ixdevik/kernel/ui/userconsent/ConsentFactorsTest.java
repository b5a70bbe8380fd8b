/*
 * Drives UserConsentActivity directly. Each case is built from a JSON login request that points at
 * the server of a freshly registered wallet. The consent helper starts the screen and waits until
 * it has either finished or hidden its progress layout, so assertions run only once the screen has
 * settled. Outcomes are read through Robolectric shadows: the result code, the result intent's
 * extras, and whether the approve button and the number cards are visible.
 */
package com.ixdevik.kernel.ui.userconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.ui.LoggedInWallet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The consent screen's rules: the factor chain ("/" failover to the first enrolled
 * factor, an unenrolled single factor refuses), number challenges (the picked number is sent back),
 * implicit consent (no tap). The wallet has device biometrics enrolled, no PIN and no LiveID.
 */
@RunWith(AppTestRunner.class)
public class ConsentFactorsTest {

    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Marks the device as having a secure lock screen before the wallet is registered. Each
        // test gets its own server, which tearDown stops.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = LoggedInWallet.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the request by concatenation. Metadata goes in as raw, unquoted JSON, and a null
     * metadata leaves the key out, so consent("none", null) ends with "authtype":"none"}. The user
     * id travels as an extra beside the request.
     */
    private UserConsentActivity consent(String authType, String metadata) throws Exception {
        String request = "{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"tag\",\"community\":\"default\",\"scopes\":\"email\","
                + "\"authtype\":\"" + authType + "\"" + (metadata == null ? "" : ",\"metadata\":" + metadata) + "}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserConsentActivity.class)
                .putExtra("authRequestModel", request).putExtra("user_id", "alice");
        UserConsentActivity screen = Robolectric.buildActivity(UserConsentActivity.class, intent).setup().get();
        // Setup returns before the asynchronous loading ends. The wait stops once the screen has
        // either finished on its own (as implicit consent does) or hidden its progress layout.
        GrantedSdk.await(() -> screen.isFinishing() || screen.progressLayout.getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void failoverTakesTheFirstEnrolledFactorElseTheLastWhichRefuses() throws Exception {
        // Factors are tried left to right. The PIN is not enrolled but fingerprint is, so the
        // chain stops at fingerprint.
        assertEquals("fingerprint", consent("pin/fingerprint/face", null).currentFactor);

        // Neither factor is enrolled, so the last one is kept. The expected value is lower case
        // even though the request says Face.
        UserConsentActivity noneEnrolled = consent("PIN/Face", null);
        assertEquals("face", noneEnrolled.currentFactor);
        noneEnrolled.approveButton.performClick();
        // Approving with an unenrolled factor ends the screen as cancelled.
        assertTrue(noneEnrolled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noneEnrolled).getResultCode());
        // Passes when there is no result intent or the intent lacks K_REQUEST_CANCELED. That flag
        // marks a user's denial, and this refusal must not look like one.
        assertFalse("not a denial", shadowOf(noneEnrolled).getResultIntent() != null
                && shadowOf(noneEnrolled).getResultIntent().hasExtra("K_REQUEST_CANCELED"));
    }

    @Test
    public void numberChallengeSendsThePickedNumber() throws Exception {
        UserConsentActivity screen = consent("none", "{\"challengeOptions\":[\"11\",\"42\",\"73\"]}");
        // With challenge options, the number cards take the place of the approve button.
        assertEquals(View.GONE, screen.approveButton.getVisibility());
        assertEquals(View.VISIBLE, screen.numbersLayout.getVisibility());
        // Runs the posted layout work so the cards have a size before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        View picked = null;
        for (CardView card : new CardView[] {screen.numberCard1, screen.numberCard2, screen.numberCard3}) {
            // Each card must be on screen with a non-zero size, not merely present in the view
            // tree. A card's first child is taken as the TextView that holds its number.
            assertTrue(card.isShown() && card.getWidth() > 0 && card.getHeight() > 0);
            if (((TextView) card.getChildAt(0)).getText().toString().equals("42")) picked = card;
        }
        picked.performClick();   // the card that shows 42
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a card is enough to complete the consent; no approve tap follows.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("42", shadowOf(screen).getResultIntent().getStringExtra("K_SELECTED_NUMBER"));
    }

    @Test
    public void implicitConsentNeedsNoTapUnlessItCameByPush() throws Exception {
        // Implicit consent finishes with RESULT_OK during setup, without any click.
        UserConsentActivity implicit = consent("none", "{\"consentType\":\"implicit\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(implicit).getResultCode());

        // The same implicit request without tag or community; the difference that matters is the
        // from_push extra.
        String request = "{\"api\":\"" + server.baseUrl() + "\",\"scopes\":\"email\",\"authtype\":\"none\",\"metadata\":{\"consentType\":\"implicit\"}}";
        UserConsentActivity pushed = Robolectric.buildActivity(UserConsentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserConsentActivity.class).putExtra("authRequestModel", request).putExtra("from_push", true)).setup().get();
        // A pushed implicit request keeps the screen open for the user. This is checked right
        // after setup, with no waiting.
        assertFalse(pushed.isFinishing());
    }
}
