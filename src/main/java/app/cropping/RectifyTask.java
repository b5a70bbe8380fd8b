/*
 * Rectifies an ID document image on a background thread and passes the result to the capture
 * activity. doInBackground rectifies the main image and, if secondImage is set, a second image,
 * and the corner coordinates from the first pass are kept in croppingResult. onPostExecute then
 * shows a cropped preview on success or an empty failure preview otherwise. The activity must be a
 * CFACaptureCardNativeActivityX, because onPostExecute casts it to that type. secondImage is null
 * after construction, so the second pass only runs if it is assigned afterwards.
 */
package app.cropping;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;
import com.dravelia.cropping.CroppingCoordinates;
import com.dravelia.cropping.IDRectification;

import java.util.Objects;

public final class RectifyTask extends AsyncTask {
    public byte[] image;
    public byte[] secondImage;
    public Activity activity;
    /**
     * A mode of 1 selects IDRectification.rectify, and any other value selects rectifyID3Mobile.
     */
    public int mode;
    /**
     * Holds the corners found in the main image, and the preview uses them.
     */
    public CroppingCoordinates croppingResult;

    public RectifyTask(final Activity activity, final byte[] image, final int mode) {
        this.activity = activity;
        this.image = image;
        this.secondImage = null;
        this.mode = mode;
    }

    /**
     * Returns the native rectifier's result code, which is also logged. doInBackground treats a
     * value above zero as success.
     */
    public final int rectifyImage(final byte[] array, final boolean reuseResult) {
        final CroppingCoordinates coordinates = new CroppingCoordinates();
        int n;
        if (this.mode == 1) {
            n = IDRectification.rectify(array, coordinates);
        }
        else {
            this.activity.getApplicationContext();
            n = IDRectification.rectifyID3Mobile(array, coordinates, "");
        }
        final StringBuilder sb = new StringBuilder("<< ");
        sb.append(n);
        Log.v("IDCropper SIZE", sb.toString());
        // Passing true for a second image keeps the corners found in the first image.
        if (!reuseResult) {
            this.croppingResult = coordinates;
        }
        // If the first call ever made passes reuseResult as true, croppingResult is still null and
        // this throws NullPointerException.
        Objects.requireNonNull(this.croppingResult);
        Log.v("IDCropper", this.croppingResult.toString());
        return n;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        final String[] params = (String[])array;
        // The main image goes first with false, so croppingResult is set before the second pass
        // reuses it.
        final int n = this.rectifyImage(this.image, false);
        final byte[] secondImage = this.secondImage;
        if (secondImage != null) {
            this.rectifyImage(secondImage, true);
        }
        // A result of 0 or below returns null, which sends onPostExecute down its failure branch.
        return ((n > 0) ? "success" : null);
    }

    @Override
    public final void onPostExecute(final Object o) {
        final String s = (String)o;
        super.onPostExecute((Object)s);
        final CFACaptureCardNativeActivityX cfaCaptureCardNativeActivityX = (CFACaptureCardNativeActivityX)this.activity;
        if (s != null) {
            // Any exception from the preview is printed and swallowed, so the task ends quietly.
            try {
                cfaCaptureCardNativeActivityX.showCroppedPreview(true, true, this.croppingResult, this.image);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            Log.v("CCNA cropped null response ", " " + s);
            // On failure, neither coordinates nor image are passed.
            cfaCaptureCardNativeActivityX.showCroppedPreview(false, false, null, null);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}
