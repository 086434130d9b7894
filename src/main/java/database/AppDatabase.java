/*
 * Opens the on-device SQLite file through SQLiteOpenHelper, which decides on first open whether
 * onCreate or onUpgrade runs.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. Opened by each screen and closed when the screen is destroyed.
 */
public class AppDatabase extends SQLiteOpenHelper {

    public AppDatabase(Context context) {
        // null keeps the default cursor factory; raising version 1 makes existing files go through
        // onUpgrade.
        super(context, "securepass.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
