package com.ixdevik.kernel.ui;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

/**
 * Web chrome client that grants the permission requests of the web content.
 */
public final class PermissionWebChromeClient extends WebChromeClient {
    /**
     * Grants every resource requested by the content of the {@link android.webkit.WebView}.
     *
     * @param permissionRequest The {@link PermissionRequest} containing the request details
     */
    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        permissionRequest.grant(permissionRequest.getResources());
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        super.onPermissionRequestCanceled(permissionRequest);
    }
}
