package app.surface;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.ui.applicationhome.subviews.WebViewActivity;

/**
 * Puts the fetched EULA text, or the reason it could not be fetched, into the web page.
 */
public final class IndexedCallback implements ApiResponseCallback<Object> {
    public final int kind;
    public final Object owner;
    public final WebViewActivity.Bridge bridge;

    public IndexedCallback(Object owner, WebViewActivity.Bridge bridge, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.bridge = bridge;
    }

    @Override
    public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, Object response) {
        bridge.updateContent(success ? (String) response : message);
    }
}
