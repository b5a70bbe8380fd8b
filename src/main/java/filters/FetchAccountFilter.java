package filters;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

import java.util.function.Predicate;

/**
 * Keeps the linked accounts that have no OTP seed yet, so their seeds must be fetched.
 */
public enum FetchAccountFilter implements Predicate<BIDLinkedAccount> {
    INSTANCE;

    @Override
    public final boolean test(BIDLinkedAccount account) {
        return account.getAccount() == null || account.getAccount().getAccountOTP() == null;
    }
}
