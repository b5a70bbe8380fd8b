/*
 * Carries PIN failures with messages built by SdkHelpers. The integer constructor takes an SDK
 * error code and keeps the underlying cause. The string constructor prefixes the text with the
 * code-2 error prefix. fromCtapError sorts CTAP status codes into codes 2 to 5 and uses 1 for
 * everything else.
 */
package app.pin;

import app.fido.CtapException;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;

public final class PinException extends Exception {

    public PinException(int code, Throwable cause) {
        super(SdkHelpers.describeError(code), cause);
    }

    public PinException(String message) {
        super(SdkHelpers.errorPrefix(2) + " - " + message);
    }

    // Maps a CTAP status code to one of the SDK's error kinds.
    public static PinException fromCtapError(CtapException e) {
        // Grouped status codes share one SDK code: 0x31 gives 2, 0x16 gives 3, 0x2e gives 4, 0x05
        // gives 5.
        switch (e.code) {
            case 0x01:
            case 0x11:
            case 0x12:
            case 0x14:
            case 0x27:
            case 0x2c:
            case 0x31:
            case 0x32:
            case 0x33:
            case 0x34:
            case 0x35:
            case 0x36:
            case 0x37:
            case 0x38:
            case 0x39:
                return new PinException(2, e);
            case 0x16:
            case 0x26:
            case 0x28:
            case 0x2b:
                return new PinException(3, e);
            case 0x19:
            case 0x2e:
                return new PinException(4, e);
            case 0x05:
            case 0x2d:
            case 0x2f:
            case 0x3a:
                return new PinException(5, e);
        }
        // Any status not listed above, such as 0x00, falls through to code 1.
        return new PinException(1, e);
    }
}
