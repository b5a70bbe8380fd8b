// Stand-in for androidx.browser's CustomTabsClient (not served by Maven Central): the bound
// browser service and its component.
package customtabs;

import android.content.ComponentName;

public class CustomTabsClient {
    public final CustomTabsService mService;
    public final ComponentName mServiceComponentName;

    CustomTabsClient(CustomTabsService service, ComponentName componentName) {
        this.mService = service;
        this.mServiceComponentName = componentName;
    }
}
