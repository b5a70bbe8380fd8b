// Stand-in for WebAuthnKit-Android's CollectedClientData (the library is not served by Maven
// Central): the client data of one WebAuthn ceremony, as JSON for the authenticator's hash.
package webauthnkit.core.data;

import com.google.gson.JsonObject;

public final class CollectedClientData {
    public final String type;
    public final String challenge;
    public final String origin;

    public CollectedClientData(String type, String challenge, String origin) {
        this.type = type;
        this.challenge = challenge;
        this.origin = origin;
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("challenge", challenge);
        json.addProperty("origin", origin);
        return json.toString();
    }
}
