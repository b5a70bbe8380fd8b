/*
 * Reads named flags as strings through a read task, observing the flag content URI when built with
 * a context.
 */
package app.internal;

import android.content.Context;
import android.util.Log;

import app.tasks.FlagReadTask;
import app.util.Calls;

import javax.annotation.Nullable;

public final class ServiceFlagLoader implements FlagSource {
  public static ServiceFlagLoader instance;
  @Nullable public final Context context;
  @Nullable public final FlagObserver observer;
  
  public ServiceFlagLoader() {
    // Without a context, getFlag returns null for every name.
    context=null;
    observer=null;
  }
  
  public ServiceFlagLoader(Context ctx) {
    context=ctx;
    observer=new FlagObserver();
    // The true argument also reports changes to URIs below the content URI.
    ctx.getContentResolver().registerContentObserver(FlagUris.CONTENT_URI, true, observer);
  }
  @Nullable
  @Override
  public Object getFlag(String name) {
    if(context==null||!ContextUtils.isAvailable(context)) {
      return null;
    }
    try {
      return (String) Calls.invoke(new FlagReadTask(this, name));
    }catch(IllegalStateException|SecurityException|NullPointerException e) {
      Log.e("GservicesLoader", "Unable to read GServices for: " + name, e);
    }
    return null;
  }
}
