// Stand-in for WebAuthnKit-Android's data class of the user a new credential belongs to (the
// library is not served by Maven Central), under the name FIDO2NativeHelper uses.
package fidodata;

public final class UserEntity {
    public final byte[] id;
    public final String name;
    public final String displayName;
    public final String icon;

    public UserEntity(byte[] id, String name, String displayName, String icon) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.icon = icon;
    }
}
