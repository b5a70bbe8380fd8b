/*
 * Exposes one boolean flag, defaulting to true, built once when the class loads.
 */
package app.internal;

import android.net.Uri;

public final class MeasurementFlag implements OriginFixFlag {
  public static final Flag flag;
  
  static {
    Uri uri=UriFactory.of("com.google.android.gms.measurement");
    FlagBuilder builder=new FlagBuilder(null, uri, "", "", true, false, true, false, null);
    flag=(Flag)builder.createFlag("measurement.fix_origin_in_upload_utils.service", true);
  }
  
  @Override
  public boolean enabled() {
    // The cast requires the flag to hold a Boolean.
    return (Boolean)flag.get();
  }
}
