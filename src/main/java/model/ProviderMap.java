package model;

import com.google.firebase.inject.Provider;
import com.google.mlkit.common.model.CustomRemoteModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class ProviderMap {
    public final HashMap providers = new HashMap();

    public ProviderMap(Set<ProviderEntry> providers) {
        Iterator iterator = providers.iterator();

        while (iterator.hasNext()) {
            ProviderMap.ProviderEntry entry = (ProviderMap.ProviderEntry) iterator.next();
            this.providers.put(entry.ownerClass, entry.provider);
        }

    }

    public static final class ProviderEntry {
        /**
         * Every entry has CustomRemoteModel.class as its owner, so the map keeps only one provider: the last
         * one the set's iterator yields.
         */
        public final Class ownerClass = CustomRemoteModel.class;
        public final Provider provider;

        public ProviderEntry(Provider provider) {
            this.provider = provider;
        }
    }
}
