package com.ixdevik.blockid.sdk.fido2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.auth.AuthController;

/**
 * Native FIDO2 with the phone's own (platform) authenticator: BlockIDSDK.registerFIDO2Key /
 * authenticateFIDO2Key(Context, ..., PLATFORM) -> FIDO2NativeHelper: attestation and assertion
 * options and results at the server stand-in's webauthn service, the credential made and used on
 * the device. The platform step waits for the device credential (screen lock) confirmation, which
 * the host activity hands on to AuthController.
 */
@RunWith(AppTestRunner.class)
public class Fido2PlatformKeyTest {

    private IdentityPlatformServer server;
    private final List<Boolean> outcomes = new ArrayList<>();
    private final List<ErrorManager.ErrorResponse> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = IdentityPlatformServer.start();
        GrantedSdk.register(server);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void record(boolean success, ErrorManager.ErrorResponse error) {
        outcomes.add(success);
        errors.add(error);
    }

    /** An SDK caller's host: it hands its results on, as the README says. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            AuthController.onActivityResult(requestCode, resultCode);
        }
    }

    /** Registers a platform key for ann; the user answers the screen-lock confirmation with resultCode. */
    private void registerAndConfirm(int resultCode) throws Exception {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        BlockIDSDK.getInstance().registerFIDO2Key(activity, "ann", server.baseUrl(), "default", FIDO2KeyType.PLATFORM, "phone", this::record);
        GrantedSdk.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null || !outcomes.isEmpty());
        assertEquals(String.valueOf(errors), List.of(), outcomes);
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6749, prompt.requestCode);
        // the screen-lock confirmation is a device step: its answer comes back as the system gives it
        shadowOf(activity).receiveResult(prompt.intent, resultCode, null);
        GrantedSdk.await(() -> !outcomes.isEmpty());
    }

    @Test
    public void confirmedPlatformRegistrationIsAttestedAndLinked() throws Exception {
        registerAndConfirm(Activity.RESULT_OK);
        assertEquals(String.valueOf(errors), List.of(true), outcomes);
    }

    @Test
    public void cancelledConfirmationFailsTheRegistration() throws Exception {
        registerAndConfirm(Activity.RESULT_CANCELED);
        assertEquals(List.of(false), outcomes);
        assertEquals(ErrorManager.FIDO2.ATTESTATION_RESULT_FAILED.getCode(), errors.get(0).getCode());
    }

    @Test
    public void blankUserIsRefused() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BlockIDSDK.getInstance().registerFIDO2Key(activity, "  ", server.baseUrl(), "default", FIDO2KeyType.PLATFORM, "phone", this::record);
        assertEquals(List.of(false), outcomes);
        assertEquals(ErrorManager.FIDO2.INVALID_USER.getCode(), errors.get(0).getCode());
    }
}
