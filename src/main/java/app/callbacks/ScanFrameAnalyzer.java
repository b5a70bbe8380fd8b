package app.callbacks;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

import livecamera.LiveIdScanController;

/**
 * Camera frames of the scanner view; kind picks what is looked for: 12 reads QR codes for the QR
 * listener, any other kind hands the frame to the live ID face processor.
 */
public final class ScanFrameAnalyzer implements ImageAnalysis.Analyzer {
    public final int kind;
    public final LiveIdScanController controller;
    public BarcodeScanner barcodeScanner;

    public ScanFrameAnalyzer(LiveIdScanController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public final void analyze(ImageProxy image) {
        switch (kind) {
            case 12: {
                if (image.getImage() == null || controller.qrListener == null) {
                    image.close();
                    return;
                }
                if (barcodeScanner == null) {
                    barcodeScanner = BarcodeScanning.getClient();
                }
                InputImage inputImage = InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());
                // The first code with a value is reported; the frame is released once the scan is
                // done, so the next frame can arrive.
                barcodeScanner.process(inputImage)
                        .addOnSuccessListener(barcodes -> {
                            for (Barcode barcode : (List<Barcode>) barcodes) {
                                String value = barcode.getRawValue();
                                if (!TextUtils.isEmpty(value)) {
                                    controller.qrListener.onQRScanResultResponse(value);
                                    return;
                                }
                            }
                        })
                        .addOnCompleteListener(task -> image.close());
                break;
            }
            default:
                // Without a face processor (no Google Play services) the frame is only released.
                if (controller.liveIdProcessor != null) {
                    controller.liveIdProcessor.processImageProxy(image, controller.overlay);
                } else {
                    image.close();
                }
                break;
        }
    }
}
