/*
 * Holds the capture activity, a layout and two byte arrays for use as DocumentReviewFragment
 * review callbacks; its constructor only stores them, and every field is final.
 */
package app.camera;

import android.widget.LinearLayout;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;

import ui.review.DocumentReviewFragment;

public final class CaptureResultHolder implements DocumentReviewFragment.ReviewCallbacks {

    public final CFACaptureCardNativeActivityX activity;
    public final LinearLayout layout;
    public final byte[] firstBytes;
    public final byte[] secondBytes;

    public CaptureResultHolder(CFACaptureCardNativeActivityX targetActivity, LinearLayout targetLayout, byte[] bytes, byte[] bytes2) {
        activity = targetActivity;
        layout = targetLayout;
        firstBytes = bytes;
        secondBytes = bytes2;
    }
}
