/*
 * Builds the CameraX preview, still-capture and analysis use cases for a CameraCaptureActivity,
 * stores each on the activity's public fields, and binds all three to the activity's lifecycle.
 * The camera provider comes from the future passed in, so run waits on it before configuring
 * anything. The activity's previewView, executor and AnalysisCallback are read here, and its
 * preview, previewBuilder, imageAnalysis, imageCapture and boundCamera are written.
 */
package app.camera;

import android.util.DisplayMetrics;
import android.util.Size;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;

import java.util.concurrent.ExecutionException;

import com.google.common.util.concurrent.ListenableFuture;

public final class CameraBindTask implements Runnable {

    public final CameraCaptureActivity owner;
    public final ListenableFuture future;
    public final DisplayMetrics metrics;
    /**
     * Display rotation given to setTargetRotation on all three use cases.
     */
    public final int rotation;
    /**
     * Passed to setTargetAspectRatio on capture and analysis, not to any rotation setter; -1 is
     * read as 0.
     */
    public final int targetRotation;
    public final CameraSelector cameraSelector;

    public CameraBindTask(CameraCaptureActivity targetOwner, ListenableFuture targetFuture, DisplayMetrics targetMetrics, int targetInt, int rotationInt, CameraSelector camera) {
        owner = targetOwner;
        future = targetFuture;
        metrics = targetMetrics;
        rotation = targetInt;
        this.targetRotation = rotationInt;
        cameraSelector = camera;
    }

    @Override
    public final void run() {
        try {
            // get blocks until the provider future completes; a failed future or an interrupt goes
            // to the catch blocks below, and nothing is bound.
            ProcessCameraProvider cameraProvider = (ProcessCameraProvider) future.get();
            Preview.Builder previewUseCaseBuilder = new Preview.Builder();
            // The preview asks for the full display size in pixels, e.g. 1080 x 2340.
            final Size dimension = new Size(metrics.widthPixels, metrics.heightPixels);
            previewUseCaseBuilder.setTargetResolution(dimension);
            previewUseCaseBuilder.setTargetRotation(rotation);
            owner.preview = previewUseCaseBuilder.build();
            owner.preview.setSurfaceProvider(owner.previewView.getSurfaceProvider());
            ImageCapture.Builder captureBuilder = new ImageCapture.Builder();
            // -1 falls back to 0, which is AspectRatio.RATIO_4_3; a value of 1 is kept as
            // RATIO_16_9.
            int targetRotation = this.targetRotation == -1 ? 0 : this.targetRotation;
            captureBuilder.setTargetAspectRatio(targetRotation);
            captureBuilder.setTargetRotation(rotation);
            owner.previewBuilder = captureBuilder;
            ImageAnalysis.Builder analysisBuilder = new ImageAnalysis.Builder();
            int targetRotation2 = this.targetRotation == -1 ? 0 : this.targetRotation;
            analysisBuilder.setTargetAspectRatio(targetRotation2);
            analysisBuilder.setTargetRotation(rotation);
            owner.imageAnalysis = analysisBuilder.build();
            owner.imageAnalysis.setAnalyzer(owner.executor, owner.new AnalysisCallback());
            owner.imageCapture = owner.previewBuilder.build();
            // Earlier bindings are released first, so running the task again replaces the use
            // cases instead of adding to them.
            cameraProvider.unbindAll();
            try {
                // A binding failure is only printed, and boundCamera keeps its previous value.
                owner.boundCamera = cameraProvider.bindToLifecycle(owner, cameraSelector, owner.preview, owner.imageCapture, owner.imageAnalysis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ExecutionException e2) {
            e2.printStackTrace();
        } catch (InterruptedException e3) {
            e3.printStackTrace();
        }
    }
}
