/*
 * Receives the outcome of resolving a deep link and passes a URL back to
 * DeepLinkActivity.handleDeepLink. It first sets the activity's static fromDeepLink flag, which
 * that call can then read. On fallback the original URL is used, fromDeepLink is true and
 * deepLinkUrl is cleared. On a result the resolved URL is used and fromDeepLink is false.
 */
package com.ixdevik.kernel.ui.acr;

import deeplink.DeepLinkResolverCallback;

import linkdata.ResolvedLink;

public final class DeepLinkCallback implements DeepLinkResolverCallback {
    public final DeepLinkActivity activity;
    public final String url;

    @Override // deeplink.DeepLinkResolverCallback
    public final void onFallback() {
        DeepLinkActivity.fromDeepLink = true;
        DeepLinkActivity.deepLinkUrl = null;
        this.activity.handleDeepLink(this.url);
    }

    @Override // deeplink.DeepLinkResolverCallback
    public final void onResult(ResolvedLink deepLinkData) {
        // String.valueOf turns a null url into the text "null" instead of throwing.
        String deepLinkUrl = String.valueOf(deepLinkData.link.url);

        DeepLinkActivity.fromDeepLink = false;
        this.activity.handleDeepLink(deepLinkUrl);
    }

    public DeepLinkCallback(DeepLinkActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
}
