/*
 * Checked NFC failure that records whether the failure can be recovered from.
 */
package app.nfc;

public final class NfcException extends Exception {
    public final boolean recoverable;

    public NfcException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }
}
