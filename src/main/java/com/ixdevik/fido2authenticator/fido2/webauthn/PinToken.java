/*
 * Wraps PIN token bytes; the constructor and the create factory store the given array reference,
 * and getPinToken returns that same array.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

public class PinToken {

      private final byte[] pinToken;

      public PinToken(byte[] pinToken) {
            this.pinToken = pinToken;
      }

      public static PinToken create(byte[] pinToken) {
            return new PinToken(pinToken);
      }

      public byte[] getPinToken() {
            return pinToken;
      }
}
