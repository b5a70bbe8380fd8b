package app.nfc;

import android.nfc.NfcAdapter;

/**
 * NfcReader implementation backed by the AOSP NFC API.
 */
public final class AdapterNfcReader implements NfcReader {
    /**
     * NfcManager2 only passes an adapter it has already checked for null.
     */
    public final NfcAdapter adapter;

    public AdapterNfcReader(NfcAdapter adapter) {
        this.adapter = adapter;
    }
}
