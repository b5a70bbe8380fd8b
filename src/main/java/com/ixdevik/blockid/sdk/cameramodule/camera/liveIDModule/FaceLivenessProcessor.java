/*
 * Checks each ML Kit face-detection result for a live ID capture and reports through
 * FaceDetectionCallback whether exactly one acceptable face is in view. The base class runs
 * detectInImage and hands results to onSuccess on the main thread. onSuccess rejects zero or
 * several faces, then processFace requires the face to sit inside the overlay. When a presence
 * level was given, the face must also pass eye, smile and head-yaw limits from the Threshold enum.
 * Every rejection sends onError and onFaceResult(false), then pauses result handling for 2000 ms
 * through the detectionEnabled flag and the main-looper handler.
 */
package com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.camerapreviewoverlay.LiveIDGraphicOverlay;
import com.ixdevik.blockid.sdk.cameramodule.liveID.LiveIDScannerHelper;

import java.util.List;

import com.google.mlkit.vision.face.FaceDetection;

import com.google.mlkit.vision.common.InputImage;

import com.google.android.gms.common.internal.Preconditions;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import com.google.android.gms.tasks.Task;

/**
 * Detects faces and reports whether a single centered face meets the presence thresholds.
 */
public class FaceLivenessProcessor extends LiveIDProcessorBase<List<Face>> {
    private final FaceDetector faceDetector;
    private final FaceDetectionCallback callback;
    /**
     * Main-looper handler that carries the delayed resume; it and onSuccess both run on the main
     * thread, so detectionEnabled is read and written on one thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * False during the 2000 ms pause after a rejected frame; while false, onSuccess drops results
     * without any callback.
     */
    private boolean detectionEnabled = true;
    /**
     * May be null, in which case only the centering check applies.
     */
    private final LiveIDScannerHelper.FacePresenceLevel presenceLevel;

    public FaceLivenessProcessor(Context context, @NonNull FaceDetectorOptions options, LiveIDScannerHelper.FacePresenceLevel presenceLevel, FaceDetectionCallback callback) {
        super(context);

        Preconditions.checkNotNull(options, "You must provide a valid FaceDetectorOptions.");

        faceDetector = FaceDetection.getClient(options);
        this.callback = callback;
        this.presenceLevel = presenceLevel;
        // Puts the listener in the not-found state before any frame is processed; a null callback
        // makes construction throw here.
        this.callback.onFaceResult(false);
    }

    @Override
    public Task<List<Face>> detectInImage(InputImage image) {
        return faceDetector.process(image);
    }

    @Override
    public void onSuccess(@NonNull List<Face> faces, @NonNull LiveIDGraphicOverlay graphicOverlay) {
        if (!detectionEnabled) {
            return;
        }
        // Zero faces and several faces both fail the frame; only exactly one face goes on to the
        // checks. Like the later failures, these two paths also call onFaceResult(false).
        if (faces == null || faces.size() == 0) {
            reportError(false, "Face is not found.", new ErrorManager.ErrorResponse(ErrorManager.LiveIDScanningError.FACE_IS_NOT_FOUND.getCode(), ErrorManager.LiveIDScanningError.FACE_IS_NOT_FOUND.getMessage()));
            callback.onFaceResult(false);
            pauseDetection();
            return;
        } else if (faces.size() > 1) {
            reportError(false, "Multiple faces found.", new ErrorManager.ErrorResponse(ErrorManager.LiveIDScanningError.MULTIPLE_FACES_FOUND.getCode(), ErrorManager.LiveIDScanningError.MULTIPLE_FACES_FOUND.getMessage()));
            callback.onFaceResult(false);
            pauseDetection();
            return;
        }

        Face face = faces.get(0);
        processFace(face, graphicOverlay);
    }

    /**
     * Checks run in the order centering, eyes, smile, yaw, and the first failure reports its own
     * error code and returns, so a frame failing several checks yields one error. A passing frame
     * calls onFaceResult(true) without pausing, so this repeats for each accepted frame.
     */
    private void processFace(Face face, LiveIDGraphicOverlay graphicOverlay) {
        if (isFaceCentered(face, graphicOverlay)) {
            // A null presence level skips the eye, smile and yaw checks.
            if (presenceLevel != null) {
                double eyeThreshold = resolveEyeThreshold(presenceLevel);
                // Example at MEDIUM (eye threshold 0.45): probabilities 0.5 and 0.4 fail because
                // the right eye is not above 0.45.
                if(!areEyesOpen(face, eyeThreshold)){
                    reportError(false, "Face is not found.", new ErrorManager.ErrorResponse(ErrorManager.LiveIDScanningError.UNABLE_TO_DETECT_EYES.getCode(), ErrorManager.LiveIDScanningError.UNABLE_TO_DETECT_EYES.getMessage()));
                    callback.onFaceResult(false);
                    pauseDetection();
                    return;
                }

                double lipThreshold = resolveLipThreshold(presenceLevel);
                // Compares the smiling probability with the level's lip threshold; at LOW that
                // threshold is 0.009, so almost any non-null probability passes.
                if(!isAboveThreshold(face, lipThreshold)){
                    reportError(false, "Face is not found.", new ErrorManager.ErrorResponse(ErrorManager.LiveIDScanningError.UNABLE_TO_DETECT_LIPS.getCode(), ErrorManager.LiveIDScanningError.UNABLE_TO_DETECT_LIPS.getMessage()));
                    callback.onFaceResult(false);
                    pauseDetection();
                    return;
                }

                float yawMax = resolveYawMax(presenceLevel);
                float yawMin = resolveYawMin(presenceLevel);
                // At MEDIUM the allowed yaw is -20 to 20 inclusive: 25 degrees fails, while
                // exactly 20 passes because both comparisons are strict.
                if (isHeadAngleOutOfRange(face, yawMax, yawMin)) {
                    reportError(false, "Face is not found.", new ErrorManager.ErrorResponse(ErrorManager.LiveIDScanningError.HEAD_TURNED_TOO_FAR.getCode(), ErrorManager.LiveIDScanningError.HEAD_TURNED_TOO_FAR.getMessage()));
                    callback.onFaceResult(false);
                    pauseDetection();
                    return;
                }
            }
            callback.onFaceResult(true);
        } else {
            reportError(false, "Please align the face in the center.", new ErrorManager.ErrorResponse(ErrorManager.LiveIDScanningError.PLEASE_ALIGN_THE_FACE_IN_THE_CENTER.getCode(), ErrorManager.LiveIDScanningError.PLEASE_ALIGN_THE_FACE_IN_THE_CENTER.getMessage()));
            callback.onFaceResult(false);
            pauseDetection();
        }
    }

    // Check if face is centered
    private boolean isFaceCentered(Face face, LiveIDGraphicOverlay graphicOverlay) {
        if (face == null) return false;
        // The box center is mapped into overlay coordinates, and two thirds of the box width and
        // height, scaled the same way, is used as a margin on each side. Example: a 300 by 240 box
        // gives 200 and 160 before scaling, so a region four thirds the size of the face box must
        // lie strictly inside the overlay's left, top, right and bottom bounds.
        float centerX = graphicOverlay.translateX(face.getBoundingBox().centerX());
        float centerY = graphicOverlay.translateY(face.getBoundingBox().centerY());
        float offsetX = graphicOverlay.scaleValue(face.getBoundingBox().width() / 1.5f);
        float offsetY = graphicOverlay.scaleValue(face.getBoundingBox().height() / 1.5f);
        return graphicOverlay.getLeft() < centerX - offsetX &&
                graphicOverlay.getTop() < centerY - offsetY &&
                graphicOverlay.getRight() > centerX + offsetX &&
                graphicOverlay.getBottom() > centerY + offsetY;
    }

    private boolean areEyesOpen(Face face, double eyeThreshold) {
        // Both eye probabilities must be present; ML Kit leaves them null when classification is
        // not enabled in the detector options, and null is treated as a failed eye check.
        if (face == null || face.getLeftEyeOpenProbability() == null || face.getRightEyeOpenProbability() == null) return false;
        float leftEyeOpenProb = face.getLeftEyeOpenProbability();
        float rightEyeOpenProb = face.getRightEyeOpenProbability();
        return leftEyeOpenProb > eyeThreshold && rightEyeOpenProb > eyeThreshold;
    }

    private boolean isAboveThreshold(Face face, double lipThreshold) {
        // A missing smiling probability counts as below threshold.
        if (face == null || face.getSmilingProbability() == null) return false;
        return face.getSmilingProbability() > lipThreshold;
    }

    private boolean isHeadAngleOutOfRange(Face face, float yawMax, float yawMin) {
        // Here a null face counts as in range, unlike the other checks where null fails.
        if (face == null) return false;
        return face.getHeadEulerAngleY() > yawMax || face.getHeadEulerAngleY() < yawMin;
    }

    // --- Resolve Thresholds ---
    private double resolveEyeThreshold(LiveIDScannerHelper.FacePresenceLevel presenceLevel) {
        // HIGH and MEDIUM map to their own Threshold constants and any other level falls to
        // LOW_THRESHOLD; the three resolvers below use the same mapping.
        switch (presenceLevel) {
            case HIGH:
                return Threshold.getEyeThreshold(Threshold.HIGH_THRESHOLD);
            case MEDIUM:
                return Threshold.getEyeThreshold(Threshold.MEDIUM_THRESHOLD);
            default:
                return Threshold.getEyeThreshold(Threshold.LOW_THRESHOLD);
        }
    }

    private double resolveLipThreshold(LiveIDScannerHelper.FacePresenceLevel presenceLevel) {
        switch (presenceLevel) {
            case HIGH:
                return Threshold.getLipThreshold(Threshold.HIGH_THRESHOLD);
            case MEDIUM:
                return Threshold.getLipThreshold(Threshold.MEDIUM_THRESHOLD);
            default:
                return Threshold.getLipThreshold(Threshold.LOW_THRESHOLD);
        }
    }

    private float resolveYawMin(LiveIDScannerHelper.FacePresenceLevel presenceLevel) {
        switch (presenceLevel) {
            case HIGH:
                return Threshold.getYawMin(Threshold.HIGH_THRESHOLD);
            case MEDIUM:
                return Threshold.getYawMin(Threshold.MEDIUM_THRESHOLD);
            default:
                return Threshold.getYawMin(Threshold.LOW_THRESHOLD);
        }
    }

    private float resolveYawMax(LiveIDScannerHelper.FacePresenceLevel presenceLevel) {
        switch (presenceLevel) {
            case HIGH:
                return Threshold.getYawMax(Threshold.HIGH_THRESHOLD);
            case MEDIUM:
                return Threshold.getYawMax(Threshold.MEDIUM_THRESHOLD);
            default:
                return Threshold.getYawMax(Threshold.LOW_THRESHOLD);
        }
    }

    private void reportError(boolean isFaceFound, String errorMessage, ErrorManager.ErrorResponse errorRes) {
        // Every call in this class passes false, so each report reaches onError.
        if (!isFaceFound) {
            callback.onError(errorMessage, errorRes);
        }
    }

    // Control method for detection pause/resume
    private void pauseDetection() {
        // Only onSuccess checks this flag, so no second pause can be scheduled until the pending
        // resume fires.
        detectionEnabled = false;
        // A failure posts a resume 2000 ms later on the main looper; results that arrive before it
        // are skipped.
        handler.postDelayed(this::resumeDetection, 2000); // Resume after 2 seconds
    }

    private void resumeDetection() {
        detectionEnabled = true;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Detector task failures report a generic error code with the exception message, and they
        // neither pause detection nor call onFaceResult.
        callback.onError(e.getMessage(), new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()));
    }

    public enum Threshold {
        /**
         * Each level holds an eye-open probability threshold, a smiling probability threshold, and
         * maximum and minimum head yaw in degrees; the probability checks are strict greater-than.
         */
        LOW_THRESHOLD(0.01, 0.009, 40, -40), MEDIUM_THRESHOLD(0.45, 0.25, 20, -20), HIGH_THRESHOLD(0.9, 0.9, 5, -5);

        private final double eyeThreshold;
        private final double lipThreshold;
        private final float yawMax;
        private final float yawMin;

        Threshold(double eyeThreshold, double lipThreshold, float yawMax, float yawMin) {
            this.eyeThreshold = eyeThreshold;
            this.lipThreshold = lipThreshold;
            this.yawMax = yawMax;
            this.yawMin = yawMin;
        }

        public static double getEyeThreshold(Threshold threshold) {
            return threshold.eyeThreshold;
        }

        public static double getLipThreshold(Threshold threshold) {
            return threshold.lipThreshold;
        }

        public static float getYawMax(Threshold threshold) {
            return threshold.yawMax;
        }

        public static float getYawMin(Threshold threshold) {
            return threshold.yawMin;
        }
    }

    @Override
    public void stop() {
        // The base stop runs first, so the shut executor drops queued result listeners before the
        // detector is closed.
        super.stop();
        faceDetector.close();
    }
}
