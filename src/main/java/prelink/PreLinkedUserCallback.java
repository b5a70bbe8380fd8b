/*
 * Handles the result of linking the user from the ACR page. Either way, the progress indicator and
 * wait text are hidden first. On success, the ACR data's user id and origin are used for a FIDO2
 * key registration when branding requires it. Otherwise the linked message is shown at once. On
 * failure, the error flag is set and one of two error dialogs is shown.
 */
package prelink;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.ACRActivity;
import com.ixdevik.kernel.ui.acr.ACRFido2Callback;
import com.ixdevik.kernel.ui.acr.model.ACRResponseDataModel;

import branding.BrandingConfig;

/**
 * Result of linking the account returned by the ACR page. On success the user sees the linked
 * message, after a FIDO2 key registration when the branding asks for one; on failure the error
 * dialog, which closes the screen.
 */
public final class PreLinkedUserCallback implements BlockIDSDK.LinkUserCallback {

    public final ACRActivity activity;
    public final ACRResponseDataModel data;

    public PreLinkedUserCallback(ACRActivity activity, ACRResponseDataModel data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onLinkedUser(boolean status, ErrorManager.ErrorResponse error) {
        activity.progressBar.setVisibility(android.view.View.GONE);
        activity.pleaseWaitText.setVisibility(android.view.View.GONE);
        if (status) {
            String message = activity.getString(R.string.label_account_linked);
            // When FIDO linking is required, the linked message is handed to ACRFido2Callback, so
            // it is shown only after registration.
            if (BrandingConfig.instance.appConstants.isFIDOLinkingRequired()) {
                BlockIDSDK.getInstance().registerFIDO2Key(activity, data.getUserId(), data.getOrigin().getApi(),
                        data.getOrigin().getCommunity(), new ACRFido2Callback(activity, message));
            } else {
                activity.showMessageDialog(message);
            }
            return;
        }
        // errorOccurred is set before any dialog is shown, so the activity can tell this outcome
        // from a success.
        activity.errorOccurred = true;
        // Only the connection-error code gets the offline dialog; any other failure gets the
        // generic one.
        if (error != null && error.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            activity.showErrorDialog(null, activity.getString(R.string.label_your_are_offline), activity.getString(R.string.label_please_check_your_internet_connection));
        } else {
            // A null error has no message, so the generic "something went wrong" text is used
            // instead.
            activity.showErrorDialog(null, activity.getString(R.string.label_error), error != null ? error.getMessage() : activity.getString(R.string.label_something_went_wrong));
        }
    }
}
