/*
 * Completes the torch control's pending completer once a capture request's flash mode agrees with
 * torchEnabled. Mode 2 is FLASH_MODE_TORCH, so it matches enabled, and any other value or a
 * missing value matches disabled. It returns false for every result.
 */
package app.callbacks;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public final class FlashCaptureCallback implements CaptureControl.CaptureResultListener {
    public final TorchControl flashOwner;

    public FlashCaptureCallback(TorchControl torchControl) {
        flashOwner = torchControl;
    }

    @Override
    public final boolean checkCaptureResult(TotalCaptureResult totalCaptureResult) {
        TorchControl torchControl = this.flashOwner;
        if (torchControl.torchCompleter != null) {
            Integer flashMode = totalCaptureResult.getRequest().get(CaptureRequest.FLASH_MODE);
            if ((flashMode != null && flashMode.intValue() == 2) == torchControl.torchEnabled) {
                torchControl.torchCompleter.set(null);
                torchControl.torchCompleter = null;
            }
        }
        return false;
    }
}
