/*
 * Holds in-memory preference state: a lock, a key list and one map per value type. It starts with
 * no keys, no string map, nothing cached and not dirty.
 */
package app.internal;

import util.Lock;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PreferenceCache implements PreferenceStore
{

	public PreferenceCache() {
		cachedValue = null;
		initialized = new AtomicBoolean();
		dirty = false;
		lock = new Lock();
		keys = new String[0];
		stringValues = null;
		// With capacity 16 and load factor 1.0, each map resizes only once it holds more than 16
		// entries.
		booleanValues = new HashMap<String, Boolean>(16, 1.0F);
		intValues = new HashMap<String, Integer>(16, 1.0F);
		longValues = new HashMap<String, Long>(16, 1.0F);
		floatValues = new HashMap<String, Float>(16, 1.0F);
	}

	public Object cachedValue;
	public final AtomicBoolean initialized;
	public boolean dirty;
	public String[] keys;
	public final Lock lock;
	public HashMap<String, String> stringValues;
	public final HashMap<String, Boolean> booleanValues;
	public final HashMap<String, Integer> intValues;
	public final HashMap<String, Long> longValues;
	public final HashMap<String, Float> floatValues;
}
