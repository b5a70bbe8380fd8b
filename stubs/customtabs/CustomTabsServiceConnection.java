// Stand-in for the Custom Tabs client part of androidx.browser (not served by Maven Central), with
// the names FIDO2Activity uses: a service connection that, once the browser's Custom Tabs service
// is bound, hands it on wrapped in a CustomTabsClient.
package customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    private Context applicationContext;

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        onCustomTabsServiceConnected(name, new CustomTabsClient(new CustomTabsService(service), name));
    }
}
