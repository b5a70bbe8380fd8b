/*
 * An immutable bundle of the user, did, hash, token and BIDAccount for offline authentication, all
 * fixed in the constructor.
 */
package com.ixdevik.blockid.sdk.datamodel;

import androidx.annotation.Keep;

@Keep
public class OfflineAuthAccountDetail {

	private final String user;
	private final String did;
	private final String hash;
	private final String token;
	private final BIDAccount account;

	public OfflineAuthAccountDetail(String user, String did, String hash, String token,
									BIDAccount account) {
		this.user = user;
		this.did = did;
		this.hash = hash;
		this.token = token;
		this.account = account;
	}

}
