/*
 * Callable that wraps its source's data field in a new SourceResult on each call.
 */
package app.internal;

import java.util.concurrent.Callable;

public final class ValueCallable implements Callable {
  public ValueSource source;
  
  public ValueCallable(ValueSource s){
    source=s;
  }
  @Override
  public Object call(){
    return new SourceResult(source.data);
  }
}
