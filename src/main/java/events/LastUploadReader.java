package events;

import android.database.Cursor;

import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreAccess;

/**
 * Reads the time of the last metrics upload from global_log_event_state and makes the window
 * from it up to now.
 */
public final class LastUploadReader implements EventStoreAccess.QueryFunction<Cursor, TimeWindow> {

    private final long now;

    public LastUploadReader(long now) {
        this.now = now;
    }

    @Override
    public TimeWindow apply(Cursor cursor) {
        cursor.moveToNext();
        return TimeWindow.newBuilder().setStartMs(cursor.getLong(0)).setEndMs(now).build();
    }
}
