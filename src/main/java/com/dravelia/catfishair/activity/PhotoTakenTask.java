/*
 * Takes a captured photo as the front image. It marks capture in progress, hides hint views,
 * disables the back and hint buttons, shows the progress view and stores the bytes on host and
 * activity. One of four paths follows: a flash-capable device with flashEnabled rebinds the use
 * cases and stops, and manual capture posts ActivityRunnable code 4. An unlocked capture processes
 * both images and opens either the review screen or the crop task, while a locked capture goes to
 * startProcessing.
 */
package com.dravelia.catfishair.activity;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX.CaptureCallback;
import com.ixdevik.kernel.blockid.R;

import java.util.Objects;

import callbacks.ActivityRunnable;

public final class PhotoTakenTask implements Runnable {
    public final CaptureCallback host;
    public final byte[] photoData;
    public PhotoTakenTask(CaptureCallback cb, byte[] d) { host = cb; photoData = d; }
    @Override public void run() {
        CFACaptureCardNativeActivityX activity = host.activity;
        activity.captureInProgress = true; activity.activeSplash = activity.hintReviewMode;
        // hide hint, disable buttons, show overlay
        activity.findViewById(R.id.textMoveCloser).setVisibility(android.view.View.GONE);
        activity.findViewById(R.id.btnBack).setEnabled(false);
        activity.findViewById(R.id.btnHint).setEnabled(false);
        activity.progressView.setVisibility(android.view.View.VISIBLE);
        android.util.Log.v("CaptureCardNA2", "sensorRotation");
        host.frontImage = photoData;
        android.util.Log.v("CaptureCardNA2", "sensorRotation2");
        activity.frontImageBytes = photoData;
        activity.bubbleView.setVisibility(android.view.View.INVISIBLE);
        activity.bubbleTextView.setVisibility(android.view.View.GONE);
        activity.tapToCaptureView.setVisibility(android.view.View.GONE);
        // Copies the same five source fields that FaceDetectionTask writes into padding,
        // cornerRadius, shadowDepth, scanHeight and displayDensity.
        activity.width_ratio = activity.widthRatio; activity.height_ratio = activity.heightRatio;
        activity.crop_ratio = activity.cropRatio; activity.x_offset = activity.maxRetries; activity.y_offset = activity.retryCount;
        android.util.Log.v("CaptureCardNA2", "on pic taken");
        storage.LocationCache cache = location.LocationHelper.getInstance(activity).store;
        if (cache instanceof storage.LocationCache) {
            Objects.requireNonNull(cache);
        }
        // On devices with a flash and flashEnabled set, the use cases are rebound and the task
        // stops here without processing.
        if (activity.getPackageManager().hasSystemFeature("android.hardware.camera.flash")
                && activity.flashEnabled) {
            activity.holdUntilFlashView.setVisibility(android.view.View.VISIBLE);
            activity.rebindUseCases(true);
            Objects.requireNonNull(activity);
            return;
        }
        // Only reached without flash rebinding; as in FaceDetectionTask, manual capture hands off
        // to the UI thread and skips all image processing.
        if (host.activity.manualCaptureEnabled) {
            host.activity.runOnUiThread(new ActivityRunnable(host.activity, 4));
            return;
        }
        // scanBytes is cleared here, whereas PendingPhotoTask fills it with its photo bytes.
        host.activity.scanBytes = null;
        if (!host.activity.captureLocked) {
            host.activity.disableOrientationListener();
            CFACaptureCardNativeActivityX target = host.activity;
            target.processCapturedImages(host.frontImage, host.backImage);
            // showCropper true sends both images to the review screen, false to startCropTask;
            // either way processCapturedImages has already run on them.
            if (host.activity.showCropper) {
                CFACaptureCardNativeActivityX.showReviewScreen(host.activity, host.frontImage, host.backImage);
            } else {
                host.activity.startCropTask(host.frontImage, host.backImage);
            }
        } else {
            CFACaptureCardNativeActivityX.startProcessing(host.activity, host.frontImage);
        }
    }
}
