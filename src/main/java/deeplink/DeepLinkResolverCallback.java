package deeplink;

import linkdata.ResolvedLink;

/**
 * Listener of a link resolved through RequestQueue: onResult with the address the link leads to,
 * onFallback when it could not be resolved.
 */
public interface DeepLinkResolverCallback {
    void onFallback();

    void onResult(ResolvedLink deepLinkData);
}
