/*
 * Lists the consent scopes, each mapped to the lower-case string that getValue returns; @Keep
 * keeps the enum from being removed or renamed by code shrinking.
 */
package com.ixdevik.kernel.ui.userconsent;

import androidx.annotation.Keep;

@Keep public enum Scopes
{
    /**
     * The constant names are for code only; the string passed to each constant is the value
     * callers read.
     */
    K_SCOPE_LIVEID("liveid"), K_SCOPE_LIVEID_OBJECT("liveid_object"), K_SCOPE_FIRST_NAME("firstname"), K_SCOPE_LAST_NAME("lastname"), K_SCOPE_DL("dl"), K_SCOPE_DL_OBJECT("dl_object"), K_SCOPE_DL_FRONT_IMG("dl_front_image"), K_SCOPE_DL_BACK_IMG("dl_back_image"), K_SCOPE_PPT("ppt"), K_SCOPE_PPT_OBJECT("ppt_object"), K_SCOPE_PPT_IMG("ppt_image"), K_SCOPE_NID("nationalid"), K_SCOPE_NID_OBJECT("nationalid_object"), K_SCOPE_NID_FRONT_IMG("nationalid_front_image"), K_SCOPE_NID_BACK_IMG("nationalid_back_image"), K_SCOPE_SSN("ssn"), K_SCOPE_SSNL4("ssnL4"), K_SCOPE_SSN_OBJECT("ssn_object"), K_SCOPE_VC("vc_");

    private final String scope;

    Scopes(String scope)
    {
        this.scope = scope;
    }

    public String getValue()
    {
        return scope;
    }
}
