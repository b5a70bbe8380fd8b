/*
 * Handles the outcome of finding a linked account in the stored list. If no match is found, the
 * callback gets an INVALID_ACCOUNT failure. Otherwise the new policy is written onto the match,
 * and that entry in the list is replaced at the reported index. The list is then saved to the
 * vault, and a check follows of whether the requested account is the selected one. A
 * MultiTaskCallback does that check's follow-up: it sets the policy, selects the account and
 * reports success.
 */
package app.account;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;

import java.util.List;

public final class PasswordPolicyUpdateCallback implements LinkedAccountResolver.MatchCallback {
    public final ApiResponseCallback callback;
    public final BIDPasswordPolicy policy;
    public final List accounts;
    public final BIDLinkedAccount linkedAccount;

    public PasswordPolicyUpdateCallback(ApiResponseCallback callback, BIDPasswordPolicy policy, List accounts, BIDLinkedAccount linkedAccount) {
        this.callback = callback;
        this.policy = policy;
        this.accounts = accounts;
        this.linkedAccount = linkedAccount;
    }

    @Override
    public final void onMatch(boolean found, BIDLinkedAccount match, int index) {
        ApiResponseCallback callback = this.callback;
        BIDPasswordPolicy bidPolicy = this.policy;
        List list = this.accounts;
        BIDLinkedAccount bidLinkedAcc = this.linkedAccount;
        if (!found) {
            final ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.Account.INVALID_ACCOUNT.getCode(), ErrorManager.Account.INVALID_ACCOUNT.getMessage());
            final ApiResponseCallback apiResponseCallback = callback;
            apiResponseCallback.apiResponse(false, null, errorResponse, null);
        } else {
            match.setPasswordPolicy(bidPolicy);
            // index must be a valid position in accounts, and the list must support set, or this
            // throws.
            list.set(index, match);
            BIDVault.getInstance().setLinkedAccounts(list);
            LinkedAccountResolver.getInstance().verifyLinkedAccountMatch(bidLinkedAcc, (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject(), new MultiTaskCallback(bidLinkedAcc, bidPolicy, callback));
        }
    }
}
