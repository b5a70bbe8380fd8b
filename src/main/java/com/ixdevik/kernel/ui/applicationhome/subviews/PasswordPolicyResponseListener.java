/*
 * Receives the SDK's password-policy answer for one linked account at a list position and updates
 * UserHomeFragment. It hides the update layout and shows the logo card first. Then it either shows
 * the reset-disabled dialog or starts authenticateAndReset with the stored account and position.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.view.View;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;

public final class PasswordPolicyResponseListener implements BlockIDSDK.PasswordPolicyCallback {
    public final UserHomeFragment fragment;
    public final BIDLinkedAccount linkedAccount;
    public final int position;

    public PasswordPolicyResponseListener(UserHomeFragment fragment, BIDLinkedAccount linkedAccount, int position) {
        this.fragment = fragment;
        this.linkedAccount = linkedAccount;
        this.position = position;
    }

    @Override
    public void onPasswordPolicyResponse(boolean result, BIDPasswordPolicy policy, ErrorManager.ErrorResponse errorResponse) {
        this.fragment.accountUpdateLayout.setVisibility(View.GONE);
        this.fragment.logoCard.setVisibility(View.VISIBLE);
        // Only the boolean picks the branch. The policy and errorResponse arguments are not read.
        if (!result) {
            this.fragment.showResetDisabledDialog();
        } else {
            this.fragment.authenticateAndReset(this.linkedAccount, this.position);
        }
    }
}
