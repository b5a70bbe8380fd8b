/*
 * Zoom strategy that writes its current ratio into each capture request as CONTROL_ZOOM_RATIO. It
 * reports the minimum and maximum from the camera's CONTROL_ZOOM_RATIO_RANGE, which is read once
 * at construction.
 */
package app.callbacks;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Range;

import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import androidx.camera.camera2.interop.CaptureRequestOptions;

public final class ZoomControl implements ZoomHandler.Strategy {
    /**
     * The ratio starts at 1.0, and within this class only resetZoomRatio assigns it.
     */
    public float currentZoomRatio = 1.0f;
    public final Range<Float> zoomRange;

    @Override
    public final float getMaxZoomRatio() {
        return zoomRange.getUpper().floatValue();
    }

    @Override
    public final float getMinZoomRatio() {
        return zoomRange.getLower().floatValue();
    }

    @Override
    public final void applyZoomRatio(CaptureRequestOptions.Builder builder) {
        builder.setCaptureRequestOption(CaptureRequest.CONTROL_ZOOM_RATIO, this.currentZoomRatio);
    }

    @Override
    public final void onCaptureResult(TotalCaptureResult totalCaptureResult) {
    }

    @Override
    public final void resetZoomRatio() {
        this.currentZoomRatio = 1.0f;
    }

    public ZoomControl(CameraCharacteristicsCompat characteristics) {
        zoomRange = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
    }
}
