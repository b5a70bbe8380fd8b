/*
 * Records app events as rows in a local SQLite table, together with account, document, device and
 * app details, and can export that table as an aligned plain-text file. `getInstance` must run
 * before `logEvent` or `exportLogs`, because both use the static `dbHelper` and `appContext` that
 * it sets. `logEvent` inserts one row and then deletes the oldest rows until the database file is
 * under 10 MB. `exportLogs` reads every row, works out column widths, and writes a header, a
 * separator row and the data rows.
 */
package eventlog;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.o_2;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class EventLogger {
	/**
	 * Set once by the first `getInstance` call; `logEvent` reads it for the Android ID and the app
	 * label.
	 */
	public static Context appContext;

	public static EventLogger instance;
	public static EventsDbHelper dbHelper;

	public final void logEvent(String event, String eventMessage) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The pattern starts with a space, so every stored timestamp begins with one; `Z` appends
		// a numeric zone offset.
		values.put("time_stamp", new SimpleDateFormat(" yyyy-MM-dd'T'HH:mm:ss Z").format(new Date()));
		values.put("event", event);
		values.put("eventMessage", eventMessage);

		Object linkedUsers = BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
		// Stays 0 when the SDK returns no linked-user data or the list below is null.
		int totalAccounts = 0;
		if (linkedUsers != null) {
			List userList = (List) x0_2.g();
			if (userList != null) {
				totalAccounts = userList.size();
			}
		}

		values.put("totalAccounts", totalAccounts);
		values.put("totalDocuments", BIDDocumentProvider.getInstance().getDocumentCount());
		// An empty DID is stored as SQL NULL, not as an empty string.
		values.put("did", !TextUtils.isEmpty(BlockIDSDK.getInstance().getDID()) ? BlockIDSDK.getInstance().getDID() : null);
		values.put("deviceId", Settings.Secure.getString(appContext.getContentResolver(), "android_id"));
		values.put("appVersion", "1.20.20.67E68772");
		values.put("os", "Android");
		values.put("deviceModel", BIDUtil.getDeviceModelName());

		Context context = appContext;
		String appName;
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// A `labelRes` of 0 means the manifest label is not a string resource, so the raw
		// non-localized label is used instead.
		if (stringId == 0) {
			appName = applicationInfo.nonLocalizedLabel.toString();
		} else {
			appName = context.getString(stringId);
		}
		values.put("appName", appName);

		db.insert("events", null, values);

		// Drop the oldest events until the database file is below 10 MB.
		String dbPath = dbHelper.getReadableDatabase().getPath();
		File file = new File(dbPath);
		// Each pass deletes the row with the lowest id, which is the oldest because AUTOINCREMENT
		// ids only grow, then runs VACUUM; without VACUUM the freed pages stay in the file and its
		// length would not drop.
		while (file.length() >= 10 * 1024 * 1024) {
			String deleteSQL = "DELETE FROM events WHERE id = (SELECT id FROM events ORDER BY id ASC LIMIT 1)";
			db.execSQL(deleteSQL);
			db.execSQL("VACUUM");
			dbPath = dbHelper.getReadableDatabase().getPath();
			file = new File(dbPath);
		}
		db.close();
	}

	/**
	 * Writes every event row to a text file in the app-specific Documents directory, named after
	 * the DID; returns null when the table is empty or writing fails.
	 */
	public final File exportLogs(Context context) {
		File csvFile = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		File documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		csvFile = new File(documentsDir, "User_" + BlockIDSDK.getInstance().getDID() + "_mobile_logs.txt");

		try (FileWriter writer = new FileWriter(csvFile);
				Cursor cursor = db.rawQuery("SELECT * FROM events", null)) {
			if (cursor != null && cursor.getCount() != 0) {
				String[] columnNames = cursor.getColumnNames();
				// Widths start at each header's length and grow to the longest value, so every
				// column lines up.
				int[] columnWidths = new int[columnNames.length];
				for (int i = 0; i < columnNames.length; i++) {
					columnWidths[i] = columnNames[i].length();
				}

				// Rows are buffered because the final widths are known only after the last row is
				// read.
				List<String[]> rows = new ArrayList<>();
				while (cursor.moveToNext()) {
					String[] row = new String[columnNames.length];
					for (int i = 0; i < columnNames.length; i++) {
						// SQL NULL values are printed as the literal text NULL.
						row[i] = cursor.getString(i) != null ? cursor.getString(i) : "NULL";
						columnWidths[i] = Math.max(columnWidths[i], row[i].length());
					}
					rows.add(row);
				}

				// Write header
				for (int i = 0; i < columnNames.length; i++) {
					// A left-justified field padded to the column width, e.g. width 5 turns "id"
					// into "id    | ".
					writer.append(String.format("%-" + columnWidths[i] + "s | ", columnNames[i]));
				}
				writer.append("\n");


				for (int i = 0; i < columnNames.length; i++) {
					// Separator row: one cell per column, each followed by "-+-".
					writer.append(o_2.c(columnWidths[i])).append("-+-");
				}
				writer.append("\n");


				for (String[] row : rows) {
					for (int i = 0; i < columnNames.length; i++) {
						writer.append(String.format("%-" + columnWidths[i] + "s | ", row[i]));
					}
					writer.append("\n");
				}

				cursor.close();
				writer.flush();
			} else {
				// FileWriter has already created or truncated the file, so an empty table leaves
				// an empty file behind.
				return null;
			}
		} catch (IOException e) {
			return null;
		}

		return csvFile;
	}

	/**
	 * Lazy singleton; only the first caller's context is kept, and contexts passed later are
	 * ignored.
	 */
	public static EventLogger getInstance(Context context) {
		if (instance == null) {
			instance = new EventLogger();
			dbHelper = new EventsDbHelper(context);
			appContext = context;
		}
		return instance;
	}
}
