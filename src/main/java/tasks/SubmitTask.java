package tasks;

import android.os.AsyncTask;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;

import java.lang.ref.WeakReference;

/**
 * Submits the captured front and back images as they are, without a manual crop, to the capture
 * screen's save step, showing the loader meanwhile.
 */
public final class SubmitTask extends AsyncTask<Void, Void, Void> {
    public final WeakReference<CFACaptureCardNativeActivityX> activityRef;
    public final byte[] frontImage;
    public final byte[] backImage;

    public SubmitTask(CFACaptureCardNativeActivityX activity, byte[] frontImage, byte[] backImage) {
        this.activityRef = new WeakReference<>(activity);
        this.frontImage = frontImage;
        this.backImage = backImage;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activityRef.get().showLoader();
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.activityRef.get().onCropDone(this.frontImage, this.backImage);
    }
}
