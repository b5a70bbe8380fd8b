package filters;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

import java.util.function.Predicate;

/**
 * Keeps the linked accounts that hold an OTP seed, so a passcode can be shown for them.
 */
public enum DisplayAccountFilter implements Predicate<BIDLinkedAccount> {
    INSTANCE;

    @Override
    public final boolean test(BIDLinkedAccount account) {
        return account.getAccount() != null && account.getAccount().getAccountOTP() != null;
    }
}
