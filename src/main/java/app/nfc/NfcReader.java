package app.nfc;

/**
 * Source of NFC tags for the FIDO2 PIN screens; the adapter-backed one is AdapterNfcReader.
 */
public interface NfcReader {

    /**
     * Receives the tags read; NfcTagCallback opens an NfcTagSession for each.
     */
    interface ReaderListener {
    }
}
