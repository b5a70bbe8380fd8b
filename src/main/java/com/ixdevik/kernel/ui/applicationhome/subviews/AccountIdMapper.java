/*
 * Converts a linked account into its user ID as text through String.valueOf, shared as one static
 * instance for use wherever a mapping function is expected.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

import java.util.function.Function;

public final class AccountIdMapper implements Function<BIDLinkedAccount,String> {


    public static final AccountIdMapper INSTANCE = new AccountIdMapper();


    @Override
    public String apply(BIDLinkedAccount account) {
        return String.valueOf(account.getUserId());
    }
}
