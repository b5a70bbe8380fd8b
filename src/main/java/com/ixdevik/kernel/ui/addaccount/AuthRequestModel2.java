package com.ixdevik.kernel.ui.addaccount;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;

/**
 * An auth request as a session link returns it: the origin, scopes, auth type and metadata the
 * session was created with. getAuthRequestModel turns it into the form the consent flow takes.
 */
@Keep
public class AuthRequestModel2 {

    public BIDOrigin origin;
    public String scopes;
    public String authtype;
    public AuthRequestMetadata metadata;

    /**
     * The session link becomes the request's sessionURL, where the consent answer is posted.
     */
    public AuthRequestModel getAuthRequestModel(String sessionUrl) {
        AuthRequestModel model = new AuthRequestModel();
        if (origin != null) {
            model.api = origin.api;
            model.authPage = origin.authPage;
            model.community = origin.community;
            model.communityId = origin.communityId;
            model.name = origin.name;
            model.publicKey = origin.publicKey;
            model.session = origin.session;
            model.tag = origin.tag;
        }
        model.scopes = scopes;
        model.authtype = authtype;
        model.metadata = metadata;
        model.sessionURL = sessionUrl;
        return model;
    }
}
