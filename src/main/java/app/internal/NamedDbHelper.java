/*
 * Opens a version 1 database by name; an empty name gives an in-memory database.
 */
package app.internal;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class NamedDbHelper extends SQLiteOpenHelper{
  public NamedDbHelper(Context ctx, String name) {
    super(ctx, name.equals("")?null:name, null, 1);
  }
}
