package accounts;

import android.view.Gravity;
import android.view.View;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccountOTPActivity;
import com.ixdevik.kernel.utils.ToastManager;

import java.util.List;

/**
 * Answer to the OTP-seed fetch of the account OTP screen: the list comes back into view and is
 * built from the accounts as they now are; a failure is shown as a toast.
 */
public final class FetchAccountsCallback implements BlockIDSDK.FetchUserAccountsInfoCallback {
    public final AccountOTPActivity activity;
    public final List<BIDLinkedAccount> origins;

    public FetchAccountsCallback(AccountOTPActivity activity, List<BIDLinkedAccount> origins) {
        this.activity = activity;
        this.origins = origins;
    }

    @Override
    public final void onFetchUserAccountsInfo(boolean status, ErrorManager.ErrorResponse errorResponse) {
        activity.runOnUiThread(() -> {
            activity.progressBar.setVisibility(View.GONE);
            activity.waitText.setVisibility(View.GONE);
            activity.headerText.setVisibility(View.VISIBLE);
            activity.infoText.setVisibility(View.VISIBLE);
            activity.backImage.setVisibility(View.VISIBLE);
            activity.usersRecycler.setVisibility(View.VISIBLE);
            if (!status && errorResponse != null) {
                ToastManager.getInstance().show(activity, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            }
            activity.setupAccountList();
        });
    }
}
