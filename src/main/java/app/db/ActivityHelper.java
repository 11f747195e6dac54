/*
 * Stores two color hex strings per media file in a SQLite table keyed by file path, alongside the
 * media id. open must run before any other method, because every query uses the database handle it
 * sets.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ActivityHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "media_colors.db";
    private static final String TABLE = "media_colors";

    private SQLiteDatabase db;

    public ActivityHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // path is the primary key, so each file has at most one row.
        database.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, media_id TEXT, dominant TEXT, vibrant TEXT)");
    }

    /**
     * The schema version is 1 and this does nothing, so raising the version would leave the old
     * table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public boolean hasColor(String path) {
        try (Cursor cursor = db.query(TABLE, new String[]{"path"}, "path = ?", new String[]{path}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public void saveColors(String id, String path, String dominantHex, String vibrantHex) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("media_id", id);
        values.put("dominant", dominantHex);
        values.put("vibrant", vibrantHex);
        // Replace on conflict turns a second save for the same path into an overwrite rather than
        // an error.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int getMediaColorCount() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    /**
     * Each row is path, dominant, vibrant in that order; with no ORDER BY, the row order is not
     * fixed.
     */
    public ArrayList<String[]> getMediaColors() {
        ArrayList<String[]> rows = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"path", "dominant", "vibrant"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        return rows;
    }

    public void removePath(String path) {
        db.delete(TABLE, "path = ?", new String[]{path});
    }
}
