/*
 * Immutable holder for one user-info row: an icon resource id, a short text, a full text and a
 * flag to enable more info, all set once in the constructor and only read through getters.
 */
package com.ixdevik.kernel.ui.userconsent;

import androidx.annotation.Keep;

@Keep public class UserInfo
{
    private final int mUserInfoIcon;
    private final String mUserInfo;

    private final String mFullUserInfo;
    private final boolean mEnableMoreInfo;

    public UserInfo(int userInfoIcon, String userInfo, boolean enableMoreInfo, String fullUserInfo)
    {
        this.mUserInfoIcon = userInfoIcon;
        this.mUserInfo = userInfo;
        this.mEnableMoreInfo = enableMoreInfo;
        this.mFullUserInfo = fullUserInfo;
    }

    public String getFullUserInfo()
    {
        return mFullUserInfo;
    }

    public String getUserInfo()
    {
        return mUserInfo;
    }

    public int getUserInfoIcon()
    {
        return mUserInfoIcon;
    }

    public boolean isEnableMoreInfo()
    {
        return mEnableMoreInfo;
    }
}
