package otp;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;

/**
 * Receives whether the selected account is the one whose OTP seed was updated, and then gives the
 * selected account the new seed.
 */
public final class OTPSeedUpdateCallback implements LinkedAccountResolver.BooleanCallback {
    public final BIDLinkedAccount selectedAccount;
    public final String otpSeed;

    public OTPSeedUpdateCallback(BIDLinkedAccount selectedAccount, String otpSeed) {
        this.selectedAccount = selectedAccount;
        this.otpSeed = otpSeed;
    }

    @Override
    public final void onResult(boolean isSameAccount) {
        BlockIDSDK.dispatchOTPSeedUpdate(this.selectedAccount, this.otpSeed, isSameAccount);
    }
}
