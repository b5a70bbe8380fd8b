package tasks;

import android.os.AsyncTask;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;

import app.capture.CaptureUtil;

import java.lang.ref.WeakReference;

/**
 * The direct crop: cuts the captured front and back images to the bracket frame in the background,
 * showing the loader meanwhile, and hands the crops to the capture screen's save step. A null back
 * image stays null.
 */
public final class SubmitTask extends AsyncTask<Void, Void, Void> {
    public final WeakReference<CFACaptureCardNativeActivityX> activityRef;
    public final byte[] frontImage;
    public final byte[] backImage;
    public byte[] frontCropped;
    public byte[] backCropped;

    public SubmitTask(CFACaptureCardNativeActivityX activity, byte[] frontImage, byte[] backImage) {
        this.activityRef = new WeakReference<>(activity);
        this.frontImage = frontImage;
        this.backImage = backImage;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        CFACaptureCardNativeActivityX activity = this.activityRef.get();
        if (activity != null) {
            activity.showLoader();
        }
    }

    @Override
    protected final Void doInBackground(Void... params) {
        CFACaptureCardNativeActivityX activity = this.activityRef.get();
        if (activity == null) {
            return null;
        }
        this.frontCropped = CaptureUtil.bitmapToJpeg(activity.cropToBrackets(this.frontImage));
        if (this.backImage != null) {
            this.backCropped = CaptureUtil.bitmapToJpeg(activity.cropToBrackets(this.backImage));
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        CFACaptureCardNativeActivityX activity = this.activityRef.get();
        if (activity != null) {
            activity.onCropDone(this.frontCropped, this.backCropped);
        }
    }
}
