/*
 * Reacts to shared-preference changes in two steps. It first drops the owner's cached values and
 * runs the invalidate callback under the owner's lock. It then notifies each listener in list
 * order while holding the owner's monitor.
 */
package app.internal;

import android.content.SharedPreferences;

import java.util.ArrayList;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public PreferenceOwner owner;

    public PreferenceChangeListener(PreferenceOwner preferencesOwner) {
        owner = preferencesOwner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        PreferenceOwner owner = this.owner;
        synchronized (owner.lock) {
            owner.cachedValues = null;
            owner.invalidateCallback.run();
        }
        // The first lock is released before this one is taken, so the two are never held together.
        synchronized (owner) {
            ArrayList<PreferenceListener> listeners = (ArrayList<PreferenceListener>) owner.listeners;
            int length = listeners.size();
            for (int i = 0; i < length; i++) {
                listeners.get(i).onPreferencesChanged();
            }
        }
    }
}
