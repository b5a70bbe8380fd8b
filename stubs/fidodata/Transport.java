// Stand-in for WebAuthnKit-Android's authenticator transports (the library is not served by Maven
// Central), under the name FIDO2NativeHelper uses.
package fidodata;

public enum Transport {
    Internal,
    Usb,
    Nfc,
    Ble
}
