/*
 * The origin of an account link, whose public fields describe its API, auth page, community and
 * tenant tag. getAuthMethod pulls the method query parameter from native auth pages. Both equals
 * and hashCode key on api, community and tag.
 */
package com.ixdevik.blockid.sdk.datamodel;

import android.net.Uri;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class BIDOrigin {
    public String api;
    public String authPage;
    public String name;
    public String url;
    public String communityName;
    public String session;
    public String communityId;
    public String community;
    public String tag;
    public String publicKey;

    public String getApi() {
        return api;
    }

    public String getAuthMethod() {
        return AccountAuthConstants.isNativeAuth(authPage) ? Uri.parse(authPage).getQueryParameter("method") : "";
    }

    public String getAuthPage() {
        return authPage;
    }


    public String getCommunity() {
        return community;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getName() {
        return name;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSession() {
        return session;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Compares only api, community and tag, the same fields hashCode uses; any other object type
     * falls back to identity comparison.
     */
    @Override
    @Deprecated
    public boolean equals(Object obj) {
        if (obj instanceof BIDOrigin) {
            BIDOrigin origin = (BIDOrigin) obj;
            return (api.equals(origin.getApi()) && community.equals(
                    origin.getCommunity()) && tag.equals(origin.getTag()));
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(api, community, tag);
    }
}
