/*
 * Completes one step of a walk through the home screen's linked accounts. Each SCEP certificate
 * answer, success or error, advances the fragment's scepIndex and calls checkScepCertificates
 * again with the same list. status and error are never inspected, so a failed check does not stop
 * the walk.
 */
package scep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;

import java.util.List;

/**
 * SCEP check answer; kind 3 moves the home screen on to the next linked account, whatever the
 * result of this one.
 */
public final class ScepCheckCallback implements BlockIDSDK.SCEPCertificateCallback {
    public final Object target;
    public final List<BIDLinkedAccount> accounts;
    public final int kind;

    public ScepCheckCallback(Object target, List<BIDLinkedAccount> accounts, int kind) {
        this.target = target;
        this.accounts = accounts;
        this.kind = kind;
    }

    @Override
    public final void onSCEPCertificateResponse(boolean status, ErrorManager.ErrorResponse error) {
        switch (kind) {
            default: {
                UserHomeFragment fragment = (UserHomeFragment) target;
                // The increment and the next call both run on the UI thread, so scepIndex is
                // changed only there; requireActivity throws if the fragment is no longer
                // attached.
                fragment.requireActivity().runOnUiThread(() -> {
                    fragment.scepIndex++;
                    fragment.checkScepCertificates(accounts);
                });
                return;
            }
        }
    }
}
