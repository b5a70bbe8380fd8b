/*
 * Receives an in-memory CameraX capture, rotates the JPEG upright, stores it on the owning
 * CameraCaptureActivity and posts a UI task with the bytes to the CaptureCallback's activity.
 * rebindUseCases creates one for each capture.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX.CaptureCallback;
import com.dravelia.catfishair.activity.FaceDetectionTask;
import com.dravelia.catfishair.activity.PendingPhotoTask;
import com.dravelia.catfishair.activity.PhotoTakenTask;

import java.nio.ByteBuffer;
import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

import app.capture.CaptureUtil;

/**
 * ImageCapture handler used to dispatch results back to the activity.
 */
public final class ImageCaptureCallback extends ImageCapture.OnImageCapturedCallback {

    public final CameraCaptureActivity owner;

    public final boolean takePicture;
    public final boolean cancelRequested;

    public ImageCaptureCallback(CameraCaptureActivity targetOwner, boolean disposeImage) {
        this.owner = targetOwner;
        // This constructor always sets takePicture to false, so the disposeImage argument alone
        // picks the task posted in onCaptureSuccess.
        this.takePicture = false;
        this.cancelRequested = disposeImage;
    }

    @Override
    public final void onCaptureSuccess(@NonNull ImageProxy image) {
        Objects.requireNonNull(owner);
        // Plane 0 of an in-memory ImageCapture result holds the encoded JPEG; it is copied into a
        // new array before the image is closed.
        ByteBuffer b = image.getPlanes()[0].getBuffer();
        byte[] bArr = new byte[b.remaining()];
        b.get(bArr);
        owner.jpegBytes = bArr;
        byte[] bArr2 = owner.jpegBytes;
        // The rotation makes the image upright: 90 degrees turns a 4000 x 3000 frame into 3000 x
        // 4000, which is then encoded again as JPEG.
        int imageRotationDegrees = image.getImageInfo().getRotationDegrees();
        Bitmap temporaryBitmap = CaptureUtil.decodeBitmap(bArr2);
        Matrix matrix = new Matrix();
        matrix.postRotate(imageRotationDegrees);
        bArr2 = CaptureUtil.bitmapToJpeg(Bitmap.createBitmap(temporaryBitmap, 0, 0, temporaryBitmap.getWidth(), temporaryBitmap.getHeight(), matrix, true));
        owner.jpegBytes = bArr2;
        // Takes a snapshot of the accelerometer x, y and z stored by onSensorChanged at capture
        // time.
        owner.bracketScale = owner.widthRatio;
        owner.baseX = owner.heightRatio;
        owner.baseY = owner.cropRatio;
        if (takePicture) {
            ((CaptureCallback) owner.activityRef).activity.runOnUiThread(new PendingPhotoTask((CaptureCallback) owner.activityRef, bArr2));
        } else if (cancelRequested) {
            ((CaptureCallback) owner.activityRef).activity.runOnUiThread(new FaceDetectionTask((CaptureCallback) owner.activityRef, bArr2));
        } else {
            ((CaptureCallback) owner.activityRef).activity.runOnUiThread(new PhotoTakenTask((CaptureCallback) owner.activityRef, bArr2));
        }
        // Closing releases the image buffer; the copied bytes stay valid.
        image.close();
    }

    @Override
    public final void onError(@NonNull ImageCaptureException exception) {
        // Failures are only logged; no task is posted, so the activity gets no result for this
        // capture.
        Log.e("CAMERAX", exception.getMessage());
    }
}
