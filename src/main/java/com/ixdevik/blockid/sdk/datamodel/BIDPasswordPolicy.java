/*
 * The password policy for an account: whether a password is allowed, its auth type, display
 * descriptions and a rules object.
 */
package com.ixdevik.blockid.sdk.datamodel;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class BIDPasswordPolicy {
    public boolean allowed;
    public String authtype;
    public ArrayList<String> descriptions;
    public PasswordRules rules;

    /**
     * Rules come as pairs of an _enabled flag and a value, such as min_enabled with min.
     * noUsername pairs two booleans.
     */
    public class PasswordRules {
        public boolean allowInRow_enabled;
        public int allowInRow;

        public boolean min_enabled;
        public int min;

        public boolean min_numbers_enabled;
        public int min_numbers;

        public boolean min_special_enabled;
        public int min_special;

        public boolean min_alpha_caps_enabled;
        public int min_alpha_caps;

        public boolean special_chars_allowed_enabled;
        public String special_chars_allowed;

        public boolean noUsername_enabled;
        public boolean noUsername;
    }
}
