package cards;

import android.view.View;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialAdapter;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card taps. On My Identity (value 2) the DID card shows the wallet's DID. On a credential card
 * (value = the card's position) presentation mode selects the card and store mode opens its
 * details.
 */
public final class CardClickListener implements View.OnClickListener {
    public final Object target;
    public final int value;

    public CardClickListener(Object target, int value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        if (target instanceof MyIdentityActivity) {
            MyIdentityActivity activity = (MyIdentityActivity) target;
            activity.showInfoDialog(activity.getString(R.string.label_your_did), BlockIDSDK.getInstance().getDID());
            return;
        }
        VerifiableCredentialAdapter adapter = (VerifiableCredentialAdapter) target;
        VerifiableCredentialsActivity activity = (VerifiableCredentialsActivity) adapter.context;
        JSONObject credential;
        try {
            credential = adapter.credentials.getJSONObject(value);
        } catch (JSONException e) {
            return;
        }
        if (adapter.isForPresentation) {
            adapter.selectedPosition = value;
            activity.selectedCredential = credential;
            adapter.notifyDataSetChanged();
        } else {
            activity.openDetail(credential);
        }
    }
}
