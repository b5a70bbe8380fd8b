package androidx.activity;

import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.dravelia.catfishair.activity.IdCaptureActivity;
import com.ixdevik.blockid.sdk.cameramodule.ScannerType;


import livecamera.LiveIdScanController;

/**
 * Not an AndroidX class: the R8 name under this package of one Runnable standing for several
 * deferred steps; `type` selects the step and `target` is what it runs on.
 */
public final class j_2 implements Runnable {

    public final Object target;
    public final int type;

    public j_2(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 4: {
                // Once laid out, the "hold until flash" hint is centred under the document frame.
                IdCaptureActivity activity = (IdCaptureActivity) target;
                View hint = activity.holdUntilFlashView;
                hint.setX((activity.scanWidth - hint.getWidth()) / 2.0F);
                hint.setY(activity.bottomLeftPoint.y + activity.density * 10.0F);
                return;
            }
            case 6: {
                // The camera provider is ready: the use cases of the controller's mode are bound.
                LiveIdScanController controller = (LiveIdScanController) target;
                try {
                    ProcessCameraProvider provider = (ProcessCameraProvider) controller.cameraProviderFuture.get();
                    if (controller.scannerType == ScannerType.SCAN_QR_CODE) {
                        controller.bindQrUseCases(provider);
                    } else {
                        controller.bindLiveIdUseCases(provider);
                    }
                } catch (Exception e) {
                    // No provider, no preview: the scan does not start.
                }
                return;
            }
            default:
        }
    }
}
