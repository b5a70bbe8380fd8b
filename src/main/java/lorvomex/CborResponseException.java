/*
 * Card exception reporting unexpected CBOR data found in a response.
 */
package lorvomex;

public final class CborResponseException extends CardException {
    public CborResponseException() {
        super("Unexpected CBOR data in response");
    }
}
