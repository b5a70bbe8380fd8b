package com.ixdevik.kernel.ui.liveid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.otp.ui.AssetAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LoggedInWallet;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.utils.EnrollmentDialog;
import com.ixdevik.kernel.utils.SuccessDialog;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

/**
 * LiveID enrolment: My Identity's LiveID row, LiveIDInformationActivity, LiveIDScanningActivity;
 * the camera's face capture (CameraX + ML Kit, which cannot run here) is handed to the scanner's own
 * capture callback; liveness is checked at the server stand-in and setLiveID registers the LiveID.
 */
@RunWith(AppTestRunner.class)
public class LiveIdEnrolmentTest {

    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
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

    /** The LiveID row of My Identity (the list holds it when the licence grants LiveID). */
    private static AssetAdapter.AssetViewHolder liveIdRow(MyIdentityActivity identity) {
        RecyclerView rows = identity.findViewById(R.id.recycler_biometric_assets);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        for (int i = 0; i < identity.biometricItems.size(); i++) {
            if (identity.getString(R.string.label_live_id).equals(identity.biometricItems.get(i).name)) {
                return (AssetAdapter.AssetViewHolder) rows.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no LiveID row");
    }

    /**
     * From the row's click to LiveID enrolled: the scanner's capture callback gets a face made for the
     * run (no camera frames here); the scanner checks its liveness at the stand-in, and setLiveID
     * checks the token and registers the LiveID. LiveIdScanController.stopScanning (left as it is),
     * which the screen calls at both steps, waits on the main thread for the camera provider; under
     * Robolectric that provider only comes up while the main looper runs (the host's limit), so the
     * test lets it come up before it delivers the capture.
     */
    @Test
    public void capturedFaceFromMyIdentityIsEnrolledAsLiveId() throws Exception {
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        server = LoggedInWallet.register();   // with the device id that turns the scanner's liveness check on
        ActivityController<MyIdentityActivity> identityScreen = Robolectric.buildActivity(MyIdentityActivity.class).setup();
        MyIdentityActivity identity = identityScreen.get();
        liveIdRow(identity).rowLayout.performClick();
        ((EnrollmentDialog) ShadowDialog.getLatestDialog()).btn1.performClick();   // "Continue"
        LiveIDInformationActivity info = Robolectric.buildActivity(LiveIDInformationActivity.class,
                shadowOf(identity).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(info).getNextStartedActivityForResult();
        LiveIDScanningActivity scanning = Robolectric.buildActivity(LiveIDScanningActivity.class, scan.intent).setup().get();
        ListenableFuture<ProcessCameraProvider> camera = ProcessCameraProvider.getInstance(scanning);
        // the provider's start-up runs on the main looper, with its own delays
        for (int i = 0; i < 300 && !camera.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GRAY);
        scanning.scannerHelper.onLiveIDCaptured(face, "", null, "session-1", "liveid_session-1", null);
        GrantedSdk.await(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog || BlockIDSDK.getInstance().isLiveIDRegistered());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the success dialog's time
        assertTrue(scanning.isFinishing());
        assertTrue(BlockIDSDK.getInstance().isLiveIDRegistered());
        // kept with the token the stand-in's liveness check gave for this face
        JSONArray documents = new JSONArray(BIDVault.getInstance().getDocsList());
        boolean tokenKept = false;
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = new JSONObject(BIDVault.getInstance().getStoredValue(documents.getJSONObject(i).getString("uuid")));
            tokenKept |= "liveid".equals(document.optString("type")) && !document.isNull("token");
        }
        assertTrue(tokenKept);
        shadowOf(info).receiveResult(scan.intent, shadowOf(scanning).getResultCode(), null);
        info.findViewById(R.id.btn_cancel).performClick();   // back to My Identity
        identityScreen.pause().resume();
        assertEquals(View.VISIBLE, liveIdRow(identity).successIcon.getVisibility());

        // a second enrolment is refused
        captured();
        assertEquals(ErrorManager.CustomErrors.K_LIVEID_ENROLLED.getCode(), errors.get(0).getCode());
    }

    @Test
    public void withoutTheFaceModuleNothingIsEnrolled() throws Exception {
        server = IdentityPlatformServer.start();
        GrantedSdk.register(server, "mod_dl");
        captured();
        assertEquals(java.util.List.of(false), outcomes);
        assertEquals(ErrorManager.License.MODULE_NOT_ENABLED.getCode(), errors.get(0).getCode());
        assertFalse(BlockIDSDK.getInstance().isLiveIDRegistered());
    }
}
