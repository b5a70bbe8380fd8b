/*
 * Carries a WebAuthn get-credential request: the calling origin, the request options, an optional
 * client PIN and whether the previous PIN attempt succeeded. Instances are immutable; create
 * starts with no PIN and a false flag, and withClientPin builds a fresh instance that keeps origin
 * and options but replaces the PIN and flag.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import android.os.Parcel;

public abstract class GetPublicKeyCredential extends WebAuthnCommand {
	public static GetPublicKeyCredential create(String origin, PublicKeyCredentialRequestOptions options) {
		// Both factories return anonymous subclasses that report no special contents and add
		// nothing to a parcel.
		return new GetPublicKeyCredential(origin, options, null, false) {
			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel parcel, int i) {

			}
		};
	}

	public String getClientPin() {
		return this.clientPin;
	}

	public PublicKeyCredentialRequestOptions getOptions() {
		return this.options;
	}

	public String getOrigin() {
		return this.origin;
	}

	public boolean isLastAttemptOk() {
		return this.lastAttemptOk;
	}

	@Override
	public GetPublicKeyCredential withClientPin(String clientPin, boolean lastAttemptOk) {
		return new GetPublicKeyCredential(this.getOrigin(), this.getOptions(), clientPin, lastAttemptOk) {
			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel parcel, int i) {

			}
		};
	}

	private final PublicKeyCredentialRequestOptions options;
	private final String origin;
	private final String clientPin;
	private final boolean lastAttemptOk;

	public GetPublicKeyCredential(String origin, PublicKeyCredentialRequestOptions options, String clientPin, boolean lastAttemptOk) {
		this.options = options;
		this.origin = origin;
		this.clientPin = clientPin;
		this.lastAttemptOk = lastAttemptOk;
	}
}
