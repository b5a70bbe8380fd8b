/*
 * Carries the Base64-encoded EULA that EulaFetchHandler decodes into display text.
 */
package com.ixdevik.kernel.apis;

import androidx.annotation.Keep;

@Keep
public class BIDEulaModel {
    private String eula_b64;

    public String getEula_b64() {
        return eula_b64;
    }
}
