/*
 * Adapts camera2 per-request capture events to a CaptureResultCallback that is fixed at
 * construction and never null. Each completed capture is wrapped, together with the TagBundle
 * carried as the request's tag, into a TaggedCaptureResult. Each failure is reported by passing a
 * newly created CodecUtils object to the wrapped callback.
 */
package app.callbacks;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import app.util.CaptureResultCallback;
import app.util.CodecUtils;
import androidx.camera.core.impl.TagBundle;

import java.util.Objects;

/**
 * Forwards camera2 capture callbacks to a {@link CaptureResultCallback}, attaching the
 * request's tag bundle to completed results.
 */
public final class CaptureCallbackAdapter extends CameraCaptureSession.CaptureCallback {
    public final CaptureResultCallback callback;

    public CaptureCallbackAdapter(CaptureResultCallback cameraCaptureCallback) {
        // A null callback is rejected here with a NullPointerException, so neither event method
        // has to check for null later.
        callback = (CaptureResultCallback) Objects.requireNonNull(cameraCaptureCallback, "cameraCaptureCallback is null");
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        super.onCaptureCompleted(cameraCaptureSession, captureRequest, totalCaptureResult);
        Object tag = captureRequest.getTag();
        TagBundle tagBundle;
        // The request tag may be absent, and then TagBundle.EMPTY is used, so downstream code
        // always receives a bundle. A tag of any other type is rejected by
        // CodecUtils.checkArgument before the cast.
        if (tag != null) {
            CodecUtils.checkArgument(tag instanceof TagBundle,
                    "The tagBundle object from the CaptureResult is not a TagBundle object.");
            tagBundle = (TagBundle) tag;
        } else {
            tagBundle = TagBundle.EMPTY;
        }
        callback.onCaptureCompleted(new TaggedCaptureResult(tagBundle, totalCaptureResult));
    }

    @Override
    public final void onCaptureFailed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureFailure captureFailure) {
        super.onCaptureFailed(cameraCaptureSession, captureRequest, captureFailure);
        CodecUtils codecUtils = new CodecUtils();
        callback.onCaptureFailed(codecUtils);
    }
}
