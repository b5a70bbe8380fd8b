/*
 * Creates and migrates the `events.db` SQLite schema that the event logger writes to. A fresh
 * install gets the full table from `onCreate`, while a version-1 database is brought to version 2
 * by `onUpgrade`.
 */
package eventlog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EventsDbHelper extends SQLiteOpenHelper {

    public EventsDbHelper(Context context) {
        // Schema version 2; raising it makes `SQLiteOpenHelper` call `onUpgrade` on existing
        // databases.
        super(context, "events.db", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String SQL_CREATE_EVENTS_TABLE = "CREATE TABLE events ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "time_stamp TEXT NOT NULL, "
                + "event TEXT NOT NULL, "
                + "eventMessage TEXT, "
                + "totalAccounts INTEGER, "
                + "totalDocuments INTEGER, "
                + "did TEXT, "
                + "deviceId TEXT NOT NULL, "
                + "appVersion TEXT NOT NULL, "
                + "os TEXT NOT NULL, "
                + "deviceModel TEXT NOT NULL, "
                + "appName TEXT NOT NULL"
                + ");";
        db.execSQL(SQL_CREATE_EVENTS_TABLE);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Columns missing from version-1 tables are added here, and existing rows take the
            // default 0.
            db.execSQL("ALTER TABLE events ADD COLUMN totalAccounts INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE events ADD COLUMN totalDocuments INTEGER DEFAULT 0;");
        }
    }
}
