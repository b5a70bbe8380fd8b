/*
 * Takes a captured image as the back image, storing it on the callback host and the activity after
 * copying five ratio and retry fields into layout fields. With manual capture on, it only posts
 * ActivityRunnable code 4 to the UI thread. Otherwise scanBytes is cleared. An unlocked capture
 * processes both images and runs ML Kit face detection on the decoded cropped front image, and the
 * task's listeners carry the flow on. A locked capture goes to startProcessing with the front
 * image.
 */
package com.dravelia.catfishair.activity;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX.CaptureCallback;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;

import java.util.List;
import java.util.Objects;

import app.adapters.UserExistCallback;

import callbacks.ActivityRunnable;
import app.callbacks.MultiCallbackHandler;

import app.capture.CaptureUtil;


public final class FaceDetectionTask implements Runnable {
    public final CaptureCallback host;
    public final byte[] imageData;
    public FaceDetectionTask(CaptureCallback cb, byte[] d) { host = cb; imageData = d; }
    @Override public void run() {
        CFACaptureCardNativeActivityX activity = host.activity;
        // The same five source fields feed width_ratio, height_ratio, crop_ratio, x_offset and
        // y_offset in PhotoTakenTask.
        activity.padding = activity.widthRatio; activity.cornerRadius = activity.heightRatio;
        activity.shadowDepth = activity.cropRatio; activity.scanHeight = activity.maxRetries; activity.displayDensity = activity.retryCount;
        host.backImage = imageData;
        activity.backImageBytes = imageData;
        // Both back-image fields are assigned before this check, so they are set even when the
        // task stops here.
        if (activity.manualCaptureEnabled) {
                activity.runOnUiThread(new ActivityRunnable(activity, 4));
                return;
            }
        activity.scanBytes = null;
        if (!activity.captureLocked) {
                activity.disableOrientationListener();
                host.activity.holdUntilFlashView.setVisibility(android.view.View.GONE);
                CFACaptureCardNativeActivityX target = host.activity;
                target.processCapturedImages(host.frontImage, host.backImage);
                // run face detection on the cropped front image
                Bitmap bitmap = CaptureUtil.decodeBitmap(host.activity.frontCroppedBytes);
                // Rotation 0 tells ML Kit the bitmap is already upright, so no rotation is applied
                // before detection.
                InputImage image = InputImage.fromBitmap(bitmap, 0);
                // The detector with the default options.
                FaceDetector faceDetector = FaceDetection.getClient();
                Objects.requireNonNull(faceDetector);
                Task<List<Face>> task2 = faceDetector.process(image);
                // detected faces go to the success callback, errors to the failure handler
                UserExistCallback ac = new UserExistCallback(this, bitmap);
                Task<List<Face>> completableTask = task2;
                Objects.requireNonNull(completableTask);
                // Success runs on the main thread with the decoded bitmap. The failure handler gets
                // no explicit executor.
                completableTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, ac);
                completableTask.addOnFailureListener(new MultiCallbackHandler(this, 6));
                // Closes the detector once the task finishes, on success or failure alike, so each
                // run creates and releases its own client.
                completableTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, t -> faceDetector.close());
        } else {
                CFACaptureCardNativeActivityX.startProcessing(host.activity, host.frontImage);
        }
    }
}
