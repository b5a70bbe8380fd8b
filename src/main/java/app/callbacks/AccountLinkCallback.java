/*
 * Holds the values of an authenticate-user flow while the SDK resolves a linked account, then
 * hands them back together with the match result. onMatch is the only behaviour. It passes every
 * stored field except the SDK object, in constructor order, plus the three match arguments, to the
 * SDK object's credential-fetch step. The receiving method therefore sees the same values it would
 * have had if there were no asynchronous gap.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;

import java.util.LinkedHashMap;

public final class AccountLinkCallback implements LinkedAccountResolver.MatchCallback {
    public final BlockIDSDK sdk;
    public final LinkedHashMap payload;
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    public final BIDOrigin origin;
    public final String fourthText;
    public final String fifthText;
    public final BIDTenant tenant;
    public final APIKeyPair keyPair;
    public final String sixthText;
    public final String seventhText;
    public final BlockIDSDK.AuthenticateUserCallback callback;

    /**
     * The constructor only stores references and checks nothing, so a null argument reaches the
     * credential-fetch step unchanged.
     */
    public AccountLinkCallback(BlockIDSDK blockIDSDK, LinkedHashMap payload, String firstText, String secondText, String thirdText, BIDOrigin origin, String fourthText, String fifthText, BIDTenant tenant, APIKeyPair keyPair, String sixthText, String seventhText, BlockIDSDK.AuthenticateUserCallback authenticateUserCallback) {
        this.sdk = blockIDSDK;
        this.payload = payload;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.origin = origin;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.tenant = tenant;
        this.keyPair = keyPair;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
        this.callback = authenticateUserCallback;
    }

    @Override // com.ixdevik.blockid.sdk.utils.LinkedAccountResolver.MatchCallback
    public final void onMatch(boolean status, BIDLinkedAccount linkedAccount, int index) {
        // The argument order must match fetchCredentialsThenIal's parameter list exactly: several
        // neighbouring parameters are Strings, so a swap would still compile but pass the wrong
        // text.
        this.sdk.fetchCredentialsThenIal(this.payload, this.firstText, this.secondText, this.thirdText, this.origin, this.fourthText, this.fifthText, this.tenant, this.keyPair, this.sixthText, this.seventhText, this.callback, status, linkedAccount, index);
    }
}
