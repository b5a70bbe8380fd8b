/*
 * Pairs a type string with a value string; both are public and null until set.
 */
package com.ixdevik.kernel.branding.eulaConfig;

import androidx.annotation.Keep;

@Keep
public class EulaConfigurationModel {
    public String type;
    public String value;

}
