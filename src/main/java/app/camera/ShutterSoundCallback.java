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
        // Nothing happens when the shutter fires.
    }
}
