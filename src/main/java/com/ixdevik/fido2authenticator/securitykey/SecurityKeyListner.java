package com.ixdevik.fido2authenticator.securitykey;

import java.io.IOException;

/**
 * Listener for security key detection events.
 */
public interface SecurityKeyListner<T extends ConnectedSecurityKeyManager> {

	/**
	 * This is the only abstract method, so a lambda suffices; failure and disconnect callbacks are
	 * no-ops unless overridden.
	 */
	void onSecurityKeyDiscovered(T connectedSecurityKeyManager);

	default void onSecurityKeyDiscoveryFailed(IOException e) { }

	/**
	 * Called when security key disconnected.
	 * @param connectedSecurityKeyManager connected security key
	 */
	default void onSecurityKeyDisconnected(T connectedSecurityKeyManager) {
	}
}
