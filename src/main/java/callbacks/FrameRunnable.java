package callbacks;

import com.ixdevik.kernel.ui.restore.viaQR.WalletContentsQRActivity;

/**
 * Delayed task; kind 6 draws the next frame of the wallet-contents QR animation.
 */
public final class FrameRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public FrameRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ((WalletContentsQRActivity) target).showNextQrFrame();
    }
}
