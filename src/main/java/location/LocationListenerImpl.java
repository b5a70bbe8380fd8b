package location;

import android.location.LocationListener;

/**
 * Base of the capture's location listener; each callback is supplied by the subclass.
 */
public abstract class LocationListenerImpl implements LocationListener {
}
