/*
 * Stores the photo bytes as scanBytes, then starts the crop task on the host's front and back
 * images, after disabling the orientation listener and hiding the hold-until-flash view; when
 * capture is locked it hands the front image to startProcessing instead.
 */
package com.dravelia.catfishair.activity;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX.CaptureCallback;

public final class PendingPhotoTask implements Runnable {
    public final CaptureCallback host;
    public final byte[] photoData;
    public PendingPhotoTask(CaptureCallback cb, byte[] d) { host = cb; photoData = d; }
    @Override public void run() {
        CFACaptureCardNativeActivityX activity = host.activity;
        activity.scanBytes = photoData;
        if (!activity.captureLocked) {
            activity.disableOrientationListener();
            host.activity.holdUntilFlashView.setVisibility(android.view.View.GONE);
            CFACaptureCardNativeActivityX target = host.activity;
            target.startCropTask(host.frontImage, host.backImage);
        } else {
            CFACaptureCardNativeActivityX.startProcessing(host.activity, host.frontImage);
        }
    }
}
