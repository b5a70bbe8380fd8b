// Stand-in for the callback binder of a Custom Tabs session (androidx.browser, not served by Maven
// Central): the browser calls it as "android.support.customtabs.ICustomTabsCallback", and each
// navigation event is passed on to the CustomTabsCallback.
package customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

public class CustomTabsCallbackWrapper extends Binder {
    static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsCallback";
    private static final int TRANSACTION_ON_NAVIGATION_EVENT = FIRST_CALL_TRANSACTION + 1;

    private final CustomTabsCallback callback;

    public CustomTabsCallbackWrapper(CustomTabsCallback callback) {
        this.callback = callback;
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code == TRANSACTION_ON_NAVIGATION_EVENT) {
            data.enforceInterface(DESCRIPTOR);
            int navigationEvent = data.readInt();
            Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            callback.onNavigationEvent(navigationEvent, extras);
            return true;
        }
        // Other events of the interface are not used here; they are accepted and dropped.
        return true;
    }
}
