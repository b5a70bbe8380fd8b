package accounts;

/**
 * Process-wide holder that the password-policy request hands to its response listener; the SDK
 * creates it on first use.
 */
public class AccountHelper {
    public static AccountHelper instance;
}
