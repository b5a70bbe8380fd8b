package androidx.camera.lifecycle;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;

import account.AccountUpdater;

/**
 * Not a CameraX class: the R8 name under this package of a merged callback; `type` selects the
 * case.
 */
public final class b_2 implements BlockIDSDK.UpdateAccountInfoCallback {

    public final BIDCacheManager cacheManager;
    public final String key;
    public final int type;

    public b_2(BIDCacheManager cacheManager, String key, int type) {
        this.cacheManager = cacheManager;
        this.key = key;
        this.type = type;
    }

    /**
     * Case 4: a device update that went through is remembered under key for the update window, so
     * the account is not updated again before the window ends.
     */
    @Override
    public void onUpdateAccountInfo(boolean success, ErrorManager.ErrorResponse errorResponse) {
        if (success) {
            cacheManager.put(key, String.valueOf(System.currentTimeMillis()), AccountUpdater.UPDATE_WINDOW);
        }
    }
}
