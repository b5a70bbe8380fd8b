/*
 * Carries a required origin plus mutable timestamp, length, flags and value fields.
 */
package app.internal;

import java.util.Objects;

public final class Holder {
  public final Origin source;
  public long timestamp;
  public int length;
  public int flags;
  public Object value;
  
  public Holder(Origin src){
    source=Objects.requireNonNull(src);
  }
}
