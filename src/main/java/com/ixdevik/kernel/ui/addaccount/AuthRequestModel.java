/*
 * Holds an authentication request. getOrigin copies its api, authPage, community, communityId,
 * name, publicKey, session and tag into a new BIDOrigin. creds, scopes, authtype, sessionURL and
 * metadata are not copied.
 */
package com.ixdevik.kernel.ui.addaccount;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;

@Keep
public class AuthRequestModel {

    public String api;
    public String authPage;
    public String authtype;
    public String community;
    public String communityId;
    public String creds;
    public String name;
    public String publicKey;
    public String scopes;
    public String session;
    public String sessionURL;
    public String tag;
    public AuthRequestMetadata metadata;

    @Keep
    public BIDOrigin getOrigin() {

        // A new BIDOrigin is built on every call, so changing the returned object does not change
        // this model.
        BIDOrigin origin = new BIDOrigin();
        origin.api = api;
        origin.authPage = authPage;
        origin.community = community;
        origin.communityId = communityId;
        origin.name = name;
        origin.publicKey = publicKey;
        origin.session = session;
        origin.tag = tag;
        // Only a null authPage is replaced with the default. An empty string is copied as it is.
        if(authPage == null)
            origin.authPage = "blockid://authenticate"; //default when no auth page is received

        return origin;
    }
}
