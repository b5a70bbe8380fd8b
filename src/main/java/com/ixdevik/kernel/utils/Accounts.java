/*
 * Immutable value pairing a BIDOrigin with a user id string; both are set once in the constructor
 * and exposed only through getters.
 */
package com.ixdevik.kernel.utils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;

@Keep
public class Accounts {
    private final BIDOrigin origin;
    private final String userId;

    public Accounts(BIDOrigin origin, String userId) {
        this.origin = origin;
        this.userId = userId;
    }

    public BIDOrigin getOrigin() {
        return origin;
    }

    public String getUserId() {
        return userId;
    }
}
