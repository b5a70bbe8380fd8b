/*
 * Holds the authenticator selection options and lets Android move them between components as a
 * Parcelable. The Parcel constructor and writeToParcel must stay in step, because fields are read
 * back in the order they were written. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthenticatorSelection implements Parcelable {
    
    private AuthenticatorAttachment authenticatorAttachment;
    private boolean requireResidentKey;
    private UserVerificationRequirement userVerification;
    
    public AuthenticatorSelection(AuthenticatorAttachment authenticatorAttachment, boolean requireResidentKey, UserVerificationRequirement userVerification) {
        this.authenticatorAttachment = authenticatorAttachment;
        this.requireResidentKey = requireResidentKey;
        this.userVerification = userVerification;
    }
    
    public AuthenticatorSelection(Parcel in) {
        // The read order (flag byte, attachment, verification) must match writeToParcel exactly.
        // Reading in any other order would assign values to the wrong fields or fail the casts.
        this.requireResidentKey = in.readByte() != 0;
        this.authenticatorAttachment = (AuthenticatorAttachment) in.readValue(AuthenticatorAttachment.class.getClassLoader());
        this.userVerification = (UserVerificationRequirement) in.readValue(UserVerificationRequirement.class.getClassLoader());
    }
    
    public static AuthenticatorSelection create(AuthenticatorAttachment authenticatorAttachment, boolean requireResidentKey, UserVerificationRequirement userVerification) {
        return new AuthenticatorSelection(authenticatorAttachment, requireResidentKey, userVerification);
    }
    
    public static final Creator<AuthenticatorSelection> CREATOR = new Creator<AuthenticatorSelection>() {
        @Override
        public AuthenticatorSelection createFromParcel(Parcel in) {
            return new AuthenticatorSelection(in);
        }
        
        @Override
        public AuthenticatorSelection[] newArray(int size) {
            return new AuthenticatorSelection[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public AuthenticatorAttachment getAuthenticatorAttachment() {
        return authenticatorAttachment;
    }
    
    public UserVerificationRequirement getUserVerification() {
        return userVerification;
    }
    
    public boolean isRequireResidentKey() {
        return requireResidentKey;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte (1 or 0) because it is read back with readByte() !=
        // 0. The two enum values go through writeValue, and a null is written and read back as
        // null.
        dest.writeByte((byte) (requireResidentKey ? 1 : 0));
        dest.writeValue(authenticatorAttachment);
        dest.writeValue(userVerification);
    }
}
