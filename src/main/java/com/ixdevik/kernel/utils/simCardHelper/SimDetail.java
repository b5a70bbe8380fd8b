/*
 * Plain mutable record of one selection flag and three strings, with no behaviour.
 */
package com.ixdevik.kernel.utils.simCardHelper;

import androidx.annotation.Keep;

@Keep
public class SimDetail {

    public boolean selected;
    public String carrierName;
    public String iccId;
    public String mobileNumber;
}
