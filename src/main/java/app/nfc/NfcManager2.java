/*
 * Takes the device's default NFC adapter and wraps it in an adapter-backed reader. On a device
 * without NFC the constructor throws a non-recoverable NfcException, so no instance exists without
 * an adapter. The executor starts out null.
 */
package app.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;

public final class NfcManager2 {

    public final NfcAdapter adapter;
    public final NfcReader reader;

    @Nullable
    public ExecutorService executor = null;

    public NfcManager2(Context context) throws NfcException {
        this.adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter == null) {
            throw new NfcException("NFC unavailable on this device", false);
        }
        reader = new AdapterNfcReader(this.adapter);
    }
}
