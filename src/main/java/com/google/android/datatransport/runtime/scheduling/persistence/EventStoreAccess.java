package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Not a transport-runtime class: a synthetic helper in the library's own package through which
 * app.account.MultiTaskCallback (a copy of SQLiteEventStore's client-metrics code) reaches
 * SQLiteEventStore's package-private members.
 */
public final class EventStoreAccess {

    /** SQLiteEventStore.Function under a public name, so that own code can implement it. */
    public interface QueryFunction<T, U> extends SQLiteEventStore.Function<T, U> {
    }

    private EventStoreAccess() {
    }

    public static SQLiteDatabase getDatabase(SQLiteEventStore eventStore) {
        return eventStore.getDb();
    }

    public static <T> T tryWithCursor(Cursor cursor, QueryFunction<Cursor, T> function) {
        return SQLiteEventStore.tryWithCursor(cursor, function);
    }

    public static long maxStorageBytes() {
        return EventStoreConfig.DEFAULT.getMaxStorageSizeInBytes();
    }
}
