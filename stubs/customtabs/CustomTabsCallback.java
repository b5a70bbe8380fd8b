// Stand-in for androidx.browser's CustomTabsCallback (not served by Maven Central): receives the
// navigation events of a Custom Tabs session; by default it ignores them.
package customtabs;

import android.os.Bundle;

public class CustomTabsCallback {
    public void onNavigationEvent(int navigationEvent, Bundle extras) {
    }
}
