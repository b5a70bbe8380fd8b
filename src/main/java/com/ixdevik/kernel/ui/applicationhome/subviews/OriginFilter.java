/*
 * A predicate that tests whether a candidate origin equals the origin of one linked account. Both
 * kinds return the same result; the kind only changes which static flag is read into a local
 * before the comparison.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;

public final class OriginFilter implements java.util.function.Predicate<Object> {
    public final BIDLinkedAccount account;
    public final int kind;
    @Override
    public final boolean test(Object bidOrigin) {
        switch (this.kind) {
            case 0:
                 {
                    BIDLinkedAccount account = this.account;
                    BIDOrigin origin = (BIDOrigin) bidOrigin;
                    boolean fetchingTenantInfo = UserHomeFragment.fetchingTenantInfo;
                    // equals is called on the account's origin, so that origin must not be null.
                    // The candidate is cast to BIDOrigin, so any other type throws
                    // ClassCastException.
                    return account.getOrigin().equals(origin);
                }
            default:
                 {
                    BIDLinkedAccount account = this.account;
                    BIDOrigin origin = (BIDOrigin) bidOrigin;
                    boolean restoreStarted = VIDToBIDDataTransferActivity.restoreStarted;
                    // This branch is reached for every kind other than 0.
                    return account.getOrigin().equals(origin);
                }
        }
    }

    public OriginFilter(BIDLinkedAccount account, int kind) {
        this.kind = kind;
        this.account = account;
    }
}
