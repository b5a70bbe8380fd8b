package app.nfc;

import android.nfc.Tag;

import com.yubico.yubikit.android.transport.nfc.NfcYubiKeyDevice;
import com.yubico.yubikit.core.YubiKeyConnection;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One discovered NFC tag as a YubiKit device, with the executor its connections run on and whether
 * it has been removed.
 */
public class NfcTagSession extends NfcYubiKeyDevice {

    /**
     * Default ISO-DEP timeout of YubiKit's NfcConfiguration, in milliseconds.
     */
    private static final int K_TIMEOUT_MS = 1000;

    public final AtomicBoolean removed = new AtomicBoolean();
    public final ExecutorService executor;

    public NfcTagSession(Tag tag, ExecutorService executor) {
        super(tag, K_TIMEOUT_MS, executor);
        this.executor = executor;
    }

    /**
     * Opens a connection of the given type on the calling thread.
     */
    public <T extends YubiKeyConnection> T connect(Class<T> connectionType) throws IOException {
        return openConnection(connectionType);
    }

    @Override
    public void remove(Runnable onRemoved) {
        removed.set(true);
        super.remove(onRemoved);
    }
}
