package accounts;

/**
 * A login account offered for selection in the WebAuthn key selection dialog; its name is the
 * label shown.
 */
public class AccountInfo {
    public final String name;

    public AccountInfo(String name) {
        this.name = name;
    }
}
