package request;

import android.nfc.NfcAdapter;

/**
 * How the FIDO2 PIN screen listens for NFC security keys: the tag technologies read, with the
 * NDEF check skipped since only the ISO-DEP connection is used.
 */
public final class ConnectionRequest {
    public final int readerFlags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
}
