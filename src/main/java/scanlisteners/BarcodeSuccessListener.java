/*
 * Receives the barcodes ML Kit found in one camera frame and passes the first non-empty raw value
 * to the controller's QR listener. Later codes in the same frame are ignored. Nothing is delivered
 * when no listener is set or every value is empty.
 */
package scanlisteners;

import android.text.TextUtils;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import livecamera.LiveIdScanController;

/**
 * Codes read from one camera frame: the first one with a value goes to the scanner's QR listener.
 */
public final class BarcodeSuccessListener implements OnSuccessListener<List<Barcode>> {
    public final LiveIdScanController controller;
    public final ImageProxy imageProxy;

    public BarcodeSuccessListener(LiveIdScanController controller, ImageProxy imageProxy) {
        this.controller = controller;
        this.imageProxy = imageProxy;
    }

    @Override
    public final void onSuccess(List<Barcode> barcodes) {
        // The listener is read when the result arrives, not when the frame was taken, so a
        // listener cleared during analysis drops the result.
        if (controller.qrListener == null) {
            return;
        }
        for (Barcode barcode : barcodes) {
            String value = barcode.getRawValue();
            // isEmpty treats a null raw value and "" alike, so such codes are skipped; e.g. values
            // [null, "ABC", "DEF"] deliver only "ABC".
            if (!TextUtils.isEmpty(value)) {
                controller.qrListener.onQRScanResultResponse(value);
                return;
            }
        }
    }
}
