/*
 * Runs a subclass's detector on CameraX frames and delivers each result on the main thread.
 * processImageProxy wraps the frame as an InputImage, detectInImage starts the task, and
 * setUpListener records latency, resets the overlay, calls onSuccess or onFailure, then redraws.
 * The frame is closed once the task completes, and stop shuts the ScopedExecutor so results still
 * in flight are dropped.
 */
package com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import androidx.annotation.Keep;
import androidx.camera.core.ImageProxy;

import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.camerapreviewoverlay.LiveIDGraphicOverlay;

import com.google.mlkit.vision.common.InputImage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

@Keep
public abstract class LiveIDProcessorBase<T> implements LiveIDImageProcessor {
    private final ActivityManager mActivityManager;
    private final ScopedExecutor mExecutor;
    /**
     * Latency stats cover a window of up to 500 results; the minimums start at Long.MAX_VALUE so
     * the first result sets them.
     */
    private long mMaxDetectorMs = 0;
    private long mMaxFrameMs = 0;
    private int mNumRuns = 0;
    private long mMinDetectorMs = Long.MAX_VALUE;
    private long mMinFrameMs = Long.MAX_VALUE;
    private boolean mIsShutdown;
    private long mTotalDetectorMs = 0;
    private long mTotalFrameMs = 0;
    private int mFrameProcessedInOneSecondInterval = 0;

    public LiveIDProcessorBase(Context context) {
        this.mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.mExecutor = new ScopedExecutor(TaskExecutors.MAIN_THREAD);
    }

    /**
     * Serves as the failure listener: it clears the overlay, requests a redraw, then lets the
     * subclass report the exception.
     */
    public static void handleSetUpFailure(LiveIDProcessorBase<?> processorBase, LiveIDGraphicOverlay graphicOverlay, Exception e) {
        graphicOverlay.clear();
        graphicOverlay.postInvalidate();
        processorBase.onFailure(e);
    }

    private Task<T> requestDetectInImage(InputImage image, final LiveIDGraphicOverlay graphicOverlay, final Bitmap originalCameraImage, final long frameStartMs) {
        return setUpListener(detectInImage(image), graphicOverlay, originalCameraImage, frameStartMs);
    }

    public abstract Task<T> detectInImage(InputImage image);

    private void resetLatencyStats() {
        mNumRuns = 0;
        mTotalFrameMs = 0;
        mMaxFrameMs = 0;
        mMinFrameMs = Long.MAX_VALUE;
        mTotalDetectorMs = 0;
        mMaxDetectorMs = 0;
        mMinDetectorMs = Long.MAX_VALUE;
    }

    private Task<T> setUpListener(Task<T> detectTask, final LiveIDGraphicOverlay graphicOverlay, final Bitmap originalCameraImage, final long frameStartMs) {
        // This time is taken after detectInImage has returned, so detector latency runs from here
        // to the result, while frame latency also covers the conversion since frameStartMs.
        // Example: frame start 1000, detector start 1005 and result at 1040 give 40 ms frame
        // latency and 35 ms detector latency.
        final long detectorStartMs = SystemClock.elapsedRealtime();
        return detectTask.addOnSuccessListener(this.mExecutor, obj -> {
            long endMs = SystemClock.elapsedRealtime();
            long currentFrameLatencyMs = endMs - frameStartMs;
            long currentDetectorLatencyMs = endMs - detectorStartMs;
            // Once 500 results are counted the stats restart, so the 501st result begins a fresh
            // window with mNumRuns at 1.
            if (mNumRuns >= 500) {
                resetLatencyStats();
            }
            mNumRuns++;
            mFrameProcessedInOneSecondInterval++;
            mTotalFrameMs += currentFrameLatencyMs;
            mMaxFrameMs = Math.max(currentFrameLatencyMs, mMaxFrameMs);
            mMinFrameMs = Math.min(currentFrameLatencyMs, mMinFrameMs);
            mTotalDetectorMs += currentDetectorLatencyMs;
            mMaxDetectorMs = Math.max(currentDetectorLatencyMs, mMaxDetectorMs);
            mMinDetectorMs = Math.min(currentDetectorLatencyMs, mMinDetectorMs);
            if (mFrameProcessedInOneSecondInterval == 1) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                mActivityManager.getMemoryInfo(mi);
            }
            // Clearing first and invalidating last means only graphics added in this callback, by
            // the bitmap or by onSuccess, are drawn for this frame.
            graphicOverlay.clear();
            if (originalCameraImage != null) {
                graphicOverlay.add(new BitmapGraphic(graphicOverlay, originalCameraImage));
            }
            LiveIDProcessorBase.this.onSuccess(obj, graphicOverlay);
            graphicOverlay.postInvalidate();
        }).addOnFailureListener(mExecutor, e -> handleSetUpFailure(this, graphicOverlay, e));
    }

    public abstract void onFailure(Exception e);

    public abstract void onSuccess(T result, LiveIDGraphicOverlay graphicOverlay);

    @Override
    public void processImageProxy(ImageProxy image, LiveIDGraphicOverlay graphicOverlay) {
        InputImage inputImage;
        long frameStartMs = SystemClock.elapsedRealtime();
        // After stop the frame is closed at once and never reaches the detector.
        if (this.mIsShutdown) {
            image.close();
            return;
        }
        int rotation = image.getImageInfo().getRotationDegrees();
        inputImage = InputImage.fromMediaImage(image.getImage(), rotation);

        // No bitmap is passed, so setUpListener never adds a BitmapGraphic on this path.
        Task<T> data = requestDetectInImage(inputImage, graphicOverlay, null, frameStartMs);
        // Release the camera frame once detection has completed
        data.addOnCompleteListener(task1 -> image.close());
    }

    @Override
    public void stop() {
        // Shutting the executor first drops listeners that fire later; mIsShutdown then turns away
        // new frames.
        this.mExecutor.shutdown();
        this.mIsShutdown = true;
        resetLatencyStats();
    }
}
