// Stand-in for WebAuthnKit-Android's platform (the library is not served by Maven Central), under
// the name FIDO2NativeHelper uses: the device's own (internal) authenticator, whose user checks go
// through the given Authenticator (account choice and device-credential confirmation).
package fidoplatform;

import androidx.fragment.app.FragmentActivity;

import app.auth.Authenticator;

public final class ClientPlatform {
    public final FragmentActivity activity;
    public final Authenticator authenticator;

    public ClientPlatform(FragmentActivity activity, Authenticator authenticator) {
        this.activity = activity;
        this.authenticator = authenticator;
    }

    /** A session with the internal authenticator. */
    public PlatformSession createSession() {
        return new PlatformSession(this);
    }
}
