package app.callbacks;

import android.hardware.camera2.TotalCaptureResult;

import androidx.camera.camera2.interop.CaptureRequestOptions;

/**
 * Zoom of a camera, done by one of several strategies (for example the zoom-ratio control of
 * newer devices).
 */
public final class ZoomHandler {
    public interface Strategy {
        float getMaxZoomRatio();

        float getMinZoomRatio();

        void applyZoomRatio(CaptureRequestOptions.Builder builder);

        void onCaptureResult(TotalCaptureResult totalCaptureResult);

        void resetZoomRatio();
    }
}
