/*
 * Holds the blockid URI constants and tells whether an auth page string is a native authentication
 * link by its prefix.
 */
package com.ixdevik.blockid.sdk.datamodel;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class AccountAuthConstants {
    public static final String K_AUTH_SENDER = "blockid://authresponse";
    public static final String K_NATIVE_AUTH_SCHEMA = "blockid://authenticate";
    public static final String K_AUTH_METHOD_SCEP = "scep";

    public static boolean isNativeAuth(String str) {
        return !TextUtils.isEmpty(str) && str.startsWith(K_NATIVE_AUTH_SCHEMA);
    }
}
