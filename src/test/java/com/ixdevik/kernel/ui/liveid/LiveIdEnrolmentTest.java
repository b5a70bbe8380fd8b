package com.ixdevik.kernel.ui.liveid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.graphics.Bitmap;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * LiveID enrolment (JOBS F1): LiveIDInformationActivity opens LiveIDScanningActivity; the camera's
 * face capture (CameraX + ML Kit, which cannot run here) is handed to the screen as the scanner
 * helper reports it; setLiveID then checks liveness at the server stand-in and registers the LiveID.
 */
@RunWith(AppTestRunner.class)
public class LiveIdEnrolmentTest {

    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = IdentityPlatformServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final java.util.List<ErrorManager.ErrorResponse> errors = new java.util.ArrayList<>();
    private final java.util.List<Boolean> outcomes = new java.util.ArrayList<>();

    /** What LiveIDScanningActivity.onLiveIDCaptured hands on for a captured face (its scanner helper needs CameraX). */
    private void captured() throws InterruptedException {
        BlockIDSDK.getInstance().setLiveID(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), "blockid", null, null, null, null,
                (status, message, error) -> {
                    outcomes.add(status);
                    errors.add(error);
                });
        GrantedSdk.await(() -> !outcomes.isEmpty());
    }

    @Test
    public void capturedFaceIsEnrolledAsLiveId() throws Exception {
        GrantedSdk.register(server, "mod_face");
        LiveIDInformationActivity info = Robolectric.buildActivity(LiveIDInformationActivity.class).setup().get();
        info.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(LiveIDScanningActivity.class.getName(), scan.intent.getComponent().getClassName());

        assertFalse(BlockIDSDK.getInstance().isLiveIDRegistered());
        captured();
        assertEquals(java.util.List.of(true), outcomes);
        assertTrue(BlockIDSDK.getInstance().isLiveIDRegistered());
        assertTrue(BlockIDSDK.getInstance().getLiveIdImage().getStatus());

        // a second enrolment is refused
        outcomes.clear();
        captured();
        assertEquals(ErrorManager.CustomErrors.K_LIVEID_ENROLLED.getCode(), errors.get(1).getCode());
    }

    @Test
    public void withoutTheFaceModuleNothingIsEnrolled() throws Exception {
        GrantedSdk.register(server, "mod_dl");
        captured();
        assertEquals(java.util.List.of(false), outcomes);
        assertEquals(ErrorManager.License.MODULE_NOT_ENABLED.getCode(), errors.get(0).getCode());
        assertFalse(BlockIDSDK.getInstance().isLiveIDRegistered());
    }
}
