/*
 * Finishes an ID capture by preparing the captured images and then closing the capture activity.
 * onPreExecute shows a loader and copies the activity's front and back cropped bytes into
 * croppedImage and croppedFlashImage. doInBackground builds one metadata map from the activity's
 * settings, compresses each image that is present and embeds EXIF data into it, runs barcode or
 * text detection on the cropped image, and tags scanBytes. onPostExecute hides the loader, fills
 * in default quality and rectangle objects, notifies listeners, and finishes the activity. The
 * activity is held weakly, but doInBackground requires it to still be reachable.
 */
package app.cropping;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import callbacks.CaptureModes;
import app.capture.CaptureUtil;
import app.capture.LegacyMarker;
import util.NativeFunction;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;
import com.dravelia.catfishair.activity.IdCaptureActivity;
import com.dravelia.cropping.ImageQuality;
import com.dravelia.cropping.Rectangle;
import com.dravelia.image.exif.ExifEdit;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

import sdk.SdkSettings;

public final class SaveImageTask extends AsyncTask {
    public byte[] image;
    public byte[] flashImage;
    /**
     * A weak reference lets the activity be collected while the task runs, so each phase fetches
     * it again.
     */
    public WeakReference<IdCaptureActivity> activityRef;
    public LegacyMarker marker;
    /**
     * Set in onPreExecute from the activity's frontCroppedBytes.
     */
    public byte[] croppedImage;
    /**
     * Set in onPreExecute from the activity's backCroppedBytes.
     */
    public byte[] croppedFlashImage;

    public SaveImageTask(final CFACaptureCardNativeActivityX cfaCaptureCardNativeActivityX, final byte[] image, final byte[] flashImage) {
        this.marker = new LegacyMarker();
        this.image = image;
        this.flashImage = flashImage;
        this.activityRef = new WeakReference<IdCaptureActivity>(cfaCaptureCardNativeActivityX);
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        final IdCaptureActivity idCaptureActivity = this.activityRef.get();
        Objects.requireNonNull(idCaptureActivity);
        // The capture is labelled "MANUAL" when forceCrop is set and "AUTO" otherwise, and the
        // label becomes part of the metadata.
        final String s = idCaptureActivity.forceCrop ? "MANUAL" : "AUTO";
        final int jpegQualityLevel = idCaptureActivity.jpegQualityLevel;
        final int cropOffset = idCaptureActivity.cropOffset;
        CaptureModes.check(idCaptureActivity.captureMode);
        final String documentTypeName = NativeFunction.nameOf(idCaptureActivity.documentType);
        final HashMap<String, String> parsedDocument = idCaptureActivity.parsedDocument;
        final HashMap<String, String> barcodeMetadata = CaptureUtil.buildBarcodeMetadata(s, jpegQualityLevel, cropOffset, documentTypeName, parsedDocument, idCaptureActivity.manualCaptureEnabled, idCaptureActivity.flashEnabled, idCaptureActivity.fullscreenEnabled, idCaptureActivity.rotated90, idCaptureActivity.documentType, idCaptureActivity.accessibilityEnabled);
        // The date fields are built only once for each activity, from the metadata timestamp.
        // Every image tagged below shares them.
        if (idCaptureActivity.fieldMap == null) {
            idCaptureActivity.fieldMap = CaptureUtil.buildExifDates(barcodeMetadata.get("Xmp.IDM.MobileSDK.TimeStamp"));
        }
        // The focus and glare thresholds stay in the metadata only when their features are
        // enabled. ShowCropper is always dropped.
        if (!idCaptureActivity.barcodeEnabled) {
            barcodeMetadata.remove("Xmp.IDM.MobileSDK.FocusThreshold");
        }
        if (!idCaptureActivity.glareCheckEnabled) {
            barcodeMetadata.remove("Xmp.IDM.MobileSDK.GlareThreshold");
        }
        barcodeMetadata.remove("Xmp.IDM.MobileSDK.ShowCropper");
        // A cropped image is processed only when its full-size counterpart is present. The same
        // rule applies to the flash pair below.
        if (this.image != null) {
            this.image = idCaptureActivity.compressImage(this.image, false, false);
            this.image = ExifEdit.addExifData(this.image, idCaptureActivity.fieldMap, barcodeMetadata);
            if (this.croppedImage != null) {
                // compressImage receives the same flag pattern throughout this method: the first
                // flag is true for cropped images and the second is true for flash images.
                this.croppedImage = idCaptureActivity.compressImage(this.croppedImage, true, false);
                this.croppedImage = ExifEdit.addExifData(this.croppedImage, idCaptureActivity.fieldMap, barcodeMetadata);
                final StringBuilder sb = android.support.v4.media.a_2.f("");
                sb.append(barcodeMetadata.toString());
                Log.v("XMP", sb.toString());
            }
        }
        if (this.flashImage != null) {
            // The flag is added after the non-flash images were tagged, so only the flash images
            // carry FlashUsed.
            barcodeMetadata.put("Xmp.IDM.MobileSDK.FlashUsed", "true");
            this.flashImage = idCaptureActivity.compressImage(this.flashImage, false, true);
            this.flashImage = ExifEdit.addExifData(this.flashImage, idCaptureActivity.fieldMap, barcodeMetadata);
            if (this.croppedFlashImage != null) {
                this.croppedFlashImage = idCaptureActivity.compressImage(this.croppedFlashImage, true, true);
                this.croppedFlashImage = ExifEdit.addExifData(this.croppedFlashImage, idCaptureActivity.fieldMap, barcodeMetadata);
                final StringBuilder sb2 = android.support.v4.media.a_2.f("");
                sb2.append(barcodeMetadata.toString());
                Log.v("flashXMP", sb2.toString());
            }
        }
        // The bitmap is decoded from the cropped image after it was compressed and tagged above.
        final Bitmap bitmap = CaptureUtil.decodeBitmap(this.croppedImage);
        final int documentType = idCaptureActivity.documentType;
        // Document type 1 with licence barcodes enabled runs text detection when the flash is on
        // and barcode decoding otherwise. Type 2 with MRZ enabled runs text detection. Any other
        // case runs no detection.
        if (documentType == 1 && idCaptureActivity.licenceBarcodeEnabled) {
            if (idCaptureActivity.flashOn) {
                idCaptureActivity.detectText(bitmap, true);
            }
            else {
                idCaptureActivity.decodeBarcode(bitmap);
            }
        }
        else if (documentType == 2 && idCaptureActivity.mrzEnabled) {
            idCaptureActivity.detectText(bitmap, idCaptureActivity.flashOn);
        }
        // The bitmap is recycled only after the detection calls that received it have returned.
        bitmap.recycle();
        // scanBytes gets its own metadata, built only from the JPEG quality level, but it shares
        // the same date fields.
        if (idCaptureActivity.scanBytes != null) {
            NativeFunction.nameOf(idCaptureActivity.documentType);
            final HashMap<String, String> captureMetadata = CaptureUtil.buildCaptureMetadata(idCaptureActivity.jpegQualityLevel);
            idCaptureActivity.scanBytes = ExifEdit.addExifData(idCaptureActivity.scanBytes, idCaptureActivity.fieldMap, captureMetadata);
        }
        // The result is ignored, because onPostExecute uses only the activity.
        return null;
    }

    /**
     * Runs on the UI thread and returns early if the activity has already been collected.
     */
    @Override
    public final void onPostExecute(final Object o) {
        super.onPostExecute(o);
        final IdCaptureActivity idCaptureActivity = this.activityRef.get();
        if (idCaptureActivity == null) {
            return;
        }
        idCaptureActivity.hideLoader();
        // Empty defaults make sure the activity never finishes with a null quality or rectangle.
        if (idCaptureActivity.imageQuality == null) {
            idCaptureActivity.imageQuality = new ImageQuality();
        }
        if (idCaptureActivity.detectedRectangle == null) {
            idCaptureActivity.detectedRectangle = new Rectangle();
        }
        // For document type 1, only side 2 notifies scanListener. Type 2 notifies cropListener
        // whatever the side.
        if (idCaptureActivity.documentType == 1 && idCaptureActivity.documentSide == 2) {
            idCaptureActivity.scanListener.onCaptured();
        }
        if (idCaptureActivity.documentType == 2) {
            idCaptureActivity.cropListener.onCaptured();
        }
        // With tap capture enabled, a missing errorListener throws NullPointerException before the
        // activity can finish.
        if (idCaptureActivity.tapCaptureEnabled) {
            Objects.requireNonNull(idCaptureActivity.errorListener);
        }
        // Capture is finished and the back image bytes are cleared before the activity itself is
        // finished.
        idCaptureActivity.finishHandler.finishCapture();
        idCaptureActivity.backImageBytes = null;
        idCaptureActivity.finish();
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread before doInBackground, so the cropped bytes are copied from
        // the activity before the background work reads them.
        this.activityRef.get().showLoader();
        this.croppedImage = this.activityRef.get().frontCroppedBytes;
        this.croppedFlashImage = this.activityRef.get().backCroppedBytes;
    }
}
