/*
 * Handles a legacy Camera still: it posts the JPEG bytes as a PendingPhotoTask to the
 * CaptureCallback's activity, then stops and releases the owner's camera and the preview texture.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX.CaptureCallback;
import com.dravelia.catfishair.activity.PendingPhotoTask;

/**
 * A PictureCallback that submits the picture to foreground thread and cleans up the Camera.
 */
public final class PictureTakenCallback implements Camera.PictureCallback {

    public final CameraCaptureActivity owner;
    public final SurfaceTexture texture;

    public PictureTakenCallback(CameraCaptureActivity owner, SurfaceTexture texture) {
        this.owner = owner;
        this.texture = texture;
    }

    @Override
    public final void onPictureTaken(byte[] bytes, Camera imageCamera) {
        CaptureCallback callback = (CaptureCallback) owner.activityRef;
        callback.activity.runOnUiThread(new PendingPhotoTask(callback, bytes));
        // Nulling camera after release makes a repeat callback skip the teardown; the texture is
        // released only inside this branch.
        if (owner.camera != null) {
            owner.camera.stopPreview();
            owner.camera.release();
            texture.release();
            owner.camera = null;
        }
    }
}
