// Stand-in for the client side of the browser's Custom Tabs service (androidx.browser, not served
// by Maven Central): the calls FIDO2Activity makes, sent over the bound binder as the service's
// interface "android.support.customtabs.ICustomTabsService" expects them.
package customtabs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class CustomTabsService {
    static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";
    private static final int TRANSACTION_WARMUP = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_NEW_SESSION = IBinder.FIRST_CALL_TRANSACTION + 2;

    private final IBinder binder;

    CustomTabsService(IBinder binder) {
        this.binder = binder;
    }

    /** Asks the browser to start up ahead of the first tab. */
    public boolean warmup() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeLong(0);
        return call(TRANSACTION_WARMUP, data);
    }

    /** Opens a session whose navigation events reach the callback. */
    public boolean newSession(CustomTabsCallbackWrapper callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeStrongBinder(callback);
        return call(TRANSACTION_NEW_SESSION, data);
    }

    private boolean call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
