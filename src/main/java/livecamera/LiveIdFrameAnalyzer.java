/*
 * Turns one captured image into a bitmap on the shared LiveIdScanController and rotates landscape
 * frames to portrait. It then passes the bitmap, with the controller's session id and token, to
 * the live-ID listener. After each successful capture it unbinds every camera use case and closes
 * the image.
 */
package livecamera;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.ixdevik.blockid.sdk.cameramodule.BitmapUtils;

import java.nio.ByteBuffer;


public final class LiveIdFrameAnalyzer extends ImageCapture.OnImageCapturedCallback {
    public final LiveIdScanController controller;
    public final ProcessCameraProvider cameraProvider;

    public LiveIdFrameAnalyzer(LiveIdScanController controller, ProcessCameraProvider cameraProvider) {
        super();
        this.controller = controller;
        this.cameraProvider = cameraProvider;
    }

    @Override
    @SuppressLint("UnsafeOptInUsageError")
    public void onCaptureSuccess(ImageProxy image) {
        LiveIdScanController scanController = this.controller;

        // Only the first plane's bytes are decoded; decodeByteArray returns null when they are not
        // an encoded image, and then the listener is not called.
        ByteBuffer buffer = image.getImage().getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        scanController.latestBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        // Landscape captures are rotated to portrait.
        if (scanController.latestBitmap != null && scanController.latestBitmap.getWidth() > scanController.latestBitmap.getHeight())
            scanController.latestBitmap = BitmapUtils.rotateBitmap(scanController.latestBitmap, 270);

        if (scanController.latestBitmap != null) {
            scanController.liveIdListener.onLiveIDCaptured(scanController.latestBitmap, "", null, scanController.sessionId, scanController.sessionToken, null);
        }
        // Unbinding and closing happen even when decoding failed, so the image is always released.
        this.cameraProvider.unbindAll();
        image.close();
    }

    @Override
    public void onError(ImageCaptureException error) {
    }
}
