package helpers;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Wraps a context made for a chosen locale (Context.createConfigurationContext), so that an
 * activity can attach it as its base context and load its resources in that locale.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }
}
