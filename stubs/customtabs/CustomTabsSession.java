// Stand-in for androidx.browser's CustomTabsSession (not served by Maven Central): a session that
// the browser opened, named in the tab's intent by its callback binder.
package customtabs;

import android.content.ComponentName;
import android.os.IBinder;

public final class CustomTabsSession {
    final CustomTabsService service;
    final CustomTabsCallbackWrapper callback;
    final ComponentName componentName;

    public CustomTabsSession(CustomTabsService service, CustomTabsCallbackWrapper callback, ComponentName componentName) {
        this.service = service;
        this.callback = callback;
        this.componentName = componentName;
    }

    IBinder getBinder() {
        return callback;
    }
}
