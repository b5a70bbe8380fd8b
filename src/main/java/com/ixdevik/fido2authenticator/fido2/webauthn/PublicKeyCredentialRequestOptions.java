/*
 * Holds the parameters of an assertion request: challenge, timeout, relying party ID, allowed
 * credential descriptors and user verification requirement, all fixed at construction and read
 * back through getters. The class is abstract because Parcelable requires describeContents and
 * writeToParcel, so create returns an anonymous subclass that supplies them.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialDescriptor;

import java.util.List;

public abstract class PublicKeyCredentialRequestOptions implements Parcelable {
      private final byte[] challenge;
      /**
       * Boxed Long, so a null timeout can be stored and is returned as null by getTimeOut.
       */
      private final Long timeOut;
      private final String rpId;
      /**
       * Stored by reference, so later changes to the caller's list show through
       * getAllowCredentials.
       */
      private final List<PublicKeyCredentialDescriptor> allowCredentials;
      private final UserVerificationRequirement userVerification;

      /**
       * Assigns each argument directly, with no null checks or defensive copies.
       */
      public PublicKeyCredentialRequestOptions(byte[] challenge
              , Long timeOut,
                                               String rpId,
                                               List<PublicKeyCredentialDescriptor> allowCredentials,
                                               UserVerificationRequirement userVerification) {
            this.challenge = challenge;
            this.timeOut = timeOut;
            this.rpId = rpId;
            this.allowCredentials = allowCredentials;
            this.userVerification = userVerification;
      }

      /**
       * Preferred entry point, since the class itself cannot be instantiated directly.
       */
      public static PublicKeyCredentialRequestOptions create(byte[] challenge
              , Long timeOut,
                                                             String rpId,
                                                             List<PublicKeyCredentialDescriptor> allowCredentials,
                                                             UserVerificationRequirement userVerification) {
            return new PublicKeyCredentialRequestOptions(challenge, timeOut, rpId, allowCredentials, userVerification) {
                  // Zero declares that the parcelled contents hold no special objects such as file
                  // descriptors.
                  @Override public int describeContents() {
                        return 0;
                  }

                  @Override public void writeToParcel(Parcel parcel, int i) {

                  }
            };
      }

      public List<PublicKeyCredentialDescriptor> getAllowCredentials() {
            return allowCredentials;
      }

      public byte[] getChallenge() {
            return challenge;
      }

      public String getRpId() {
            return rpId;
      }


     public Long getTimeOut() {
            return timeOut;
      }

      public UserVerificationRequirement getUserVerification() {
            return userVerification;
      }

}
