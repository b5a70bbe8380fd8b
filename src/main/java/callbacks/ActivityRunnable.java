package callbacks;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;

/**
 * One Runnable for the capture screen's steps that must run on the UI thread; `type` selects the
 * step.
 */
public final class ActivityRunnable implements Runnable {

    public final CFACaptureCardNativeActivityX activity;
    public final int type;

    public ActivityRunnable(CFACaptureCardNativeActivityX activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 4:
                // Manual capture: no detection runs, the photo goes straight to the perspective
                // cropper with its default corners.
                activity.showCroppedPreview(false, false, null, activity.frontImageBytes);
                break;
            default:
                throw new IllegalArgumentException("Unknown step " + type);
        }
    }
}
