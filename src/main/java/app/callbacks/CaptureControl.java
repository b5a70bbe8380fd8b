package app.callbacks;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.camera.core.impl.CameraControlInternal;
import androidx.camera.core.impl.TagBundle;

/**
 * The metering side of a camera control: whether the camera is active, the capture template in
 * use, and where capture requests are handed on to the camera.
 */
public final class CaptureControl {
    /**
     * Looks at each capture result; true means it has seen what it waited for.
     */
    public interface CaptureResultListener {
        boolean checkCaptureResult(TotalCaptureResult totalCaptureResult);
    }

    public boolean active;
    public int template = 1;
    public CameraControlInternal.ControlUpdateCallback cameraControl;

    /**
     * Whether the request behind this result carries a session update id at least as new as the
     * one given, that is, whether the session update has reached the camera.
     */
    public static boolean isSessionUpdated(TotalCaptureResult captureResult, long sessionUpdateId) {
        CaptureRequest request = captureResult.getRequest();
        if (request == null) {
            return false;
        }
        Object tag = request.getTag();
        if (tag instanceof TagBundle) {
            Long updateId = (Long) ((TagBundle) tag).getTag("CameraControlSessionUpdateId");
            return updateId != null && updateId >= sessionUpdateId;
        }
        return false;
    }
}
