// Stand-in for androidx.browser's CustomTabsIntent.Builder (not served by Maven Central): builds
// the VIEW intent that opens a page in a Custom Tab, tied to a session when one is given.
package customtabs;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public final class CustomTabsIntentBuilder {
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    private static final String EXTRA_SESSION_ID = "android.support.customtabs.extra.SESSION_ID";

    public final Intent mIntent = new Intent(Intent.ACTION_VIEW);
    public boolean mInstantAppsEnabled = true;
    /** The colours of the tab's toolbar; the defaults are kept. */
    public final Bundle mDefaultColorSchemeBuilder = new Bundle();

    public CustomTabsIntentBuilder() {
    }

    public CustomTabsIntentBuilder(CustomTabsSession session) {
        setSessionParameters(session.getBinder(), null);
    }

    /** Names the session in the intent; a null binder marks the tab as opened without one. */
    public void setSessionParameters(IBinder binder, PendingIntent sessionId) {
        Bundle bundle = new Bundle();
        bundle.putBinder(EXTRA_SESSION, binder);
        if (sessionId != null) {
            bundle.putParcelable(EXTRA_SESSION_ID, sessionId);
        }
        mIntent.putExtras(bundle);
    }
}
