package app.callbacks;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import livecamera.LiveIdScanController;

/**
 * Camera frames of the live ID scanner: each goes to the face processor, which releases it when
 * done.
 */
public final class ScanFrameAnalyzer implements ImageAnalysis.Analyzer {
    public final int kind;
    public final LiveIdScanController controller;

    public ScanFrameAnalyzer(LiveIdScanController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void analyze(ImageProxy image) {
        // Without a face processor (no Google Play services) the frame is only released.
        if (controller.liveIdProcessor != null) {
            controller.liveIdProcessor.processImageProxy(image, controller.overlay);
        } else {
            image.close();
        }
    }
}
