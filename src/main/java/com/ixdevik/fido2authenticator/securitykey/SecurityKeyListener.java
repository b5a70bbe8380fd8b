package com.ixdevik.fido2authenticator.securitykey;

import java.io.IOException;

/**
 * Listener for handling keys detection and response events.
 */
public interface SecurityKeyListener<T extends ConnectedSecurityKeyManager> {

	/**
	 * Called when security key is detected.
	 * @param discovered a connected security key manager
	 * @see ConnectedSecurityKeyManager
	 */
	void onSecurityKeyDiscovered(T discovered);

	/**
	 * Method is used notify an IOException on discovery failure.
	 * @param e IOException describing the failure
	 */
	default void onSecurityKeyDiscoveryFailed(IOException e) { }

	/**
	 * Called when security key disconnected.
	 * @param connectedSecurityKeyManager connected security key
	 */
	default void onSecurityKeyDisconnected(T connectedSecurityKeyManager) {
	}
}
