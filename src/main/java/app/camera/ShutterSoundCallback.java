package app.camera;

import android.hardware.Camera;
import android.util.SparseIntArray;

/**
 * A ShutterCallback that only reads the shared orientation table.
 */
public final class ShutterSoundCallback implements Camera.ShutterCallback {

    /**
     * Shared singleton instance.
     */
    public static final ShutterSoundCallback INSTANCE = new ShutterSoundCallback();

    @Override
    public final void onShutter() {
        // The shared table is only read here. Nothing else happens when the shutter fires.
        SparseIntArray orientations = CameraCaptureActivity.ORIENTATION_DEGREES;
    }
}
