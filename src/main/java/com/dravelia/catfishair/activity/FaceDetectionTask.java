package com.dravelia.catfishair.activity;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.google.mlkit.vision.face.internal.FaceDetectorImpl;

import java.util.List;
import java.util.Objects;

import app.adapters.UserExistCallback;

import callbacks.ActivityRunnable;
import app.callbacks.MultiCallbackHandler;

import app.capture2.CaptureUtil;

import components.ComponentHost;

import face.DetectedFace;

import facedetection.FaceDetectorProvider;

import image.FrameImage;

import tasks.CompletableTask;
import tasks.NativeFunction;
import tasks.ResultTask;

public final class FaceDetectionTask implements Runnable {
    public final CaptureCallback host;
    public final byte[] imageData;
    public FaceDetectionTask(CaptureCallback cb, byte[] d) { host = cb; imageData = d; }
    @Override public void run() {
        CFACaptureCardNativeActivityX activity = host.activity;
        activity.padding = activity.widthRatio; activity.cornerRadius = activity.heightRatio;
        activity.shadowDepth = activity.cropRatio; activity.scanHeight = activity.maxRetries; activity.displayDensity = activity.retryCount;
        // The incoming image is kept as the back side on both the callback and the activity.
        host.backBytes = imageData;
        activity.backImageBytes = imageData;
        // Manual capture defers to the UI thread with code 4 and runs no detection.
        if (activity.manualCaptureEnabled) {
                activity.runOnUiThread(new ActivityRunnable(activity, 4));
                return;
            }
        activity.scanBytes = null;
        if (!activity.captureLocked) {
                activity.disableOrientationListener();
                host.activity.holdHintText.setVisibility(android.view.View.GONE);
                CFACaptureCardNativeActivityX target = host.activity;
                target.processImages(host.frontBytes, host.backBytes);
                // run face detection on the cropped front image
                Bitmap bitmap = CaptureUtil.decodeBitmap(host.activity.frontCroppedBytes);
                // The start time is taken before the frame is built and passed to the log call.
                long l = SystemClock.elapsedRealtime();
                FrameImage image = new FrameImage(bitmap);
                FrameImage.logImageInfo(-1, 1, l, bitmap.getHeight(), bitmap.getWidth(), bitmap.getAllocationByteCount(), 0);
                // Fails fast if no detector provider is registered with the component host.
                FaceDetectorProvider faceDetector = ComponentHost.getInstance().get(FaceDetectorProvider.class);
                Objects.requireNonNull(faceDetector);
                ResultTask<List<DetectedFace>> task2 = faceDetector.create(FaceDetectorImpl.f).process(image);
                // detected faces go to the success callback, errors to the failure handler
                UserExistCallback ac = new UserExistCallback(this, bitmap);
                // Assumes the returned task is a CompletableTask; any other type throws
                // ClassCastException.
                CompletableTask completableTask = (CompletableTask) task2;
                Objects.requireNonNull(completableTask);
                // Success runs on NativeFunction.executor with the decoded bitmap. The failure
                // handler gets no explicit executor.
                completableTask.addOnSuccessListener(NativeFunction.executor, ac);
                completableTask.addOnFailureListener(new MultiCallbackHandler(this, 6));
        } else {
                CFACaptureCardNativeActivityX.startProcessing(host.activity, host.frontBytes);
        }
    }
}
