/*
 * Wraps a Context without overriding anything, so every call goes straight to the wrapped context.
 */
package app.capture;

import android.content.Context;
import android.content.ContextWrapper;

public final class AppContext extends ContextWrapper {
    public AppContext(Context context) {
        super(context);
    }
}
