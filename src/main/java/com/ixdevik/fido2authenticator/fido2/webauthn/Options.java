/*
 * Holds five authenticator option flags, with create filling in a default for any flag passed as
 * null.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

public class Options {
	public static Options create() {
		return create(null, null, null, null, null);
	}

	public static Options create(Boolean plat, Boolean rk, Boolean clientPin, Boolean up, Boolean uv) {
		if (plat == null) {
			plat = Boolean.FALSE;
		}

		if (rk == null) {
			rk = Boolean.FALSE;
		}

		if (clientPin == null) {
			clientPin = Boolean.FALSE;
		}

		if (up == null) {
			// User presence is the only flag that defaults to true; plat, rk, clientPin and uv
			// default to false.
			up = Boolean.TRUE;
		}

		if (uv == null) {
			uv = Boolean.FALSE;
		}

		return new Options(plat, rk, clientPin, up, uv);
	}

	public boolean isClientPin() {
		return this.isClientPin;
	}
	public boolean isPlat() {
		return this.isPlat;
	}
	public boolean isRK() {
		return this.isRK;
	}
	public boolean isUV() {
		return this.isUV;
	}
	public boolean isUp() {
		return this.isUp;
	}

	private final boolean isClientPin;
	private final boolean isPlat;
	private final boolean isRK;
	private final boolean isUp;
	private final boolean isUV;

	/**
	 * Arguments are unboxed, so a null Boolean here throws NullPointerException; use create when
	 * any flag may be missing.
	 */
	public Options(Boolean plat, Boolean rk, Boolean clientPin, Boolean up, Boolean uv)  {
		this.isClientPin = clientPin;
		this.isPlat = plat;
		this.isRK = rk;
		this.isUp = up;
		this.isUV = uv;
	}
}
