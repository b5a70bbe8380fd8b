package app.camera;

import android.util.DisplayMetrics;
import android.util.Size;

import app.util.OutputConfig;

import java.util.concurrent.ExecutionException;

import futures.ListenableFuture;

import app.adapters.AnalysisUseCase;
import app.adapters.CaptureUseCase;
import app.adapters.LensSelector;
import app.adapters.PreviewUseCase;

/**
 * Builds the preview, capture and analysis use cases once the provider future is available, stores
 * each on the owner, then binds all three.
 */
public final class CameraBindTask implements Runnable {

    public final CameraCaptureActivity owner;
    public final ListenableFuture future;
    public final DisplayMetrics metrics;
    public final int rotation;
    public final int targetRotation;
    public final LensSelector cameraSelector;

    public CameraBindTask(CameraCaptureActivity targetOwner, ListenableFuture targetFuture, DisplayMetrics targetMetrics, int targetInt, int rotationInt, LensSelector camera) {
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
            // get() blocks if the future is not done yet. On failure the catches below only print,
            // and nothing is bound.
            androidx.camera.lifecycle.f_2 cameraProvider = (androidx.camera.lifecycle.f_2) future.get();
            PreviewUseCase.Builder previewUseCaseBuilder = new PreviewUseCase.Builder();
            // The preview targets the full display size in pixels, for example 1080x2340.
            final Size dimension = new Size(metrics.widthPixels, metrics.heightPixels);
            previewUseCaseBuilder.config.insertOption(OutputConfig.OPTION_TARGET_SIZE, dimension);
            previewUseCaseBuilder.setTargetRotation(rotation);
            owner.preview = previewUseCaseBuilder.build();
            owner.preview.setSurfaceProvider(owner.previewView.getSurfaceProvider());
            CaptureUseCase.Builder captureBuilder = new CaptureUseCase.Builder();
            captureBuilder.prepare();
            // -1 falls back to 0. The same value is used for the aspect-ratio option on both
            // capture and analysis.
            int targetRotation = this.targetRotation == -1 ? 0 : this.targetRotation;
            captureBuilder.config.insertOption(OutputConfig.OPTION_TARGET_ASPECT_RATIO, targetRotation);
            captureBuilder.config.insertOption(OutputConfig.OPTION_TARGET_ROTATION, rotation);
            owner.previewBuilder = captureBuilder;
            AnalysisUseCase.Builder analysisBuilder = new AnalysisUseCase.Builder();
            int targetRotation2 = this.targetRotation == -1 ? 0 : this.targetRotation;
            analysisBuilder.config.insertOption(OutputConfig.OPTION_TARGET_ASPECT_RATIO, targetRotation2);
            analysisBuilder.config.insertOption(OutputConfig.OPTION_TARGET_ROTATION, rotation);
            owner.imageAnalysis = analysisBuilder.build();
            owner.imageAnalysis.setAnalyzer(owner.executor, owner.new AnalysisCallback());
            // Capture is built from the stored builder only after analysis is set up, because all
            // three use cases must exist for the bind call.
            owner.imageCapture = owner.previewBuilder.build();
            cameraProvider.d();
            try {
                // A bind failure is only printed. boundCamera then keeps its previous value while
                // preview, capture and analysis stay set on the owner.
                owner.boundCamera = cameraProvider.a(owner, cameraSelector, owner.preview, owner.imageCapture, owner.imageAnalysis);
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
