// Stand-in for WebAuthnKit-Android's data class of the relying party of a registration (the library
// is not served by Maven Central), under the name FIDO2NativeHelper uses.
package fidodata;

public final class RpEntity {
    public final String id;
    public final String name;
    public final String icon;

    public RpEntity(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
