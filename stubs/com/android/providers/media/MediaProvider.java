// Stand-in for the device's media provider (MediaStore, content://media), which the JVM host lacks. Tests register
// it with Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY). Tables "images" and "video"
// hold the MediaStore columns; <volume>/images/media, <volume>/video/media and <volume>/file (both tables) answer
// query, insert, update and delete. As on a device, bucket and name columns are derived from _data when not given,
// deleting a row deletes its file, and MediaStore's delete and write requests are answered with a PendingIntent
// standing for the system's consent screen, carrying the asked items; a run plays the user's answer.
package com.android.providers.media;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
            + " _size INTEGER, date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER,"
            + " mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper keep the database in memory, so each provider
        // instance starts with empty tables, whereas the device's provider keeps its rows on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
                db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String[] tables(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        if (kind.equals("images")) {
            return new String[]{"images"};
        } else if (kind.equals("video")) {
            return new String[]{"video"};
        } else if (kind.equals("file")) {
            // Here a file URI covers only the images and video tables, while on a device the files
            // table also holds audio, downloads and other files.
            return new String[]{"images", "video"};
        }
        throw new IllegalArgumentException("Unsupported uri " + uri);
    }

    private static String itemId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static String withId(Uri uri, String selection) {
        return itemId(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "_id = ?");
    }

    private static String[] withIdArgs(Uri uri, String[] selectionArgs) {
        String id = itemId(uri);
        return id == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] tables = tables(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tables.length == 1 ? tables[0] : "(SELECT * FROM images UNION ALL SELECT * FROM video)");
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, withId(uri, selection),
                withIdArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] tables = tables(uri);
        if (tables.length != 1) {
            throw new IllegalArgumentException("Insert needs images or video: " + uri);
        }
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            File file = new File(data);
            File parent = file.getParentFile();
            if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            }
            if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                row.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US)));
            }
            if (!row.containsKey(MediaStore.MediaColumns.SIZE)) {
                row.put(MediaStore.MediaColumns.SIZE, file.length());
            }
            if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            }
            if (parent != null && !row.containsKey("bucket_id")) {
                row.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
            }
            if (parent != null && !row.containsKey("bucket_display_name")) {
                row.put("bucket_display_name", parent.getName());
            }
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long next = DatabaseUtils.longForQuery(db,
                "SELECT MAX(m) FROM (SELECT IFNULL(MAX(_id), 0) AS m FROM images UNION ALL SELECT IFNULL(MAX(_id), 0) FROM video)", null) + 1;
        row.put(MediaStore.MediaColumns._ID, next);
        long id = db.insert(tables[0], null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String table : tables(uri)) {
            try (Cursor rows = db.query(table, new String[]{MediaStore.MediaColumns.DATA}, withId(uri, selection),
                    withIdArgs(uri, selectionArgs), null, null, null)) {
                while (rows.moveToNext()) {
                    if (rows.getString(0) != null) {
                        new File(rows.getString(0)).delete();
                    }
                }
            }
            count += db.delete(table, withId(uri, selection), withIdArgs(uri, selectionArgs));
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (String table : tables(uri)) {
            count += helper.getWritableDatabase().update(table, values, withId(uri, selection), withIdArgs(uri, selectionArgs));
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method) && !"create_write_request".equals(method)) {
            // Any other method goes to ContentProvider.call, which returns null, whereas the
            // device's provider answers many more calls.
            return super.call(method, arg, extras);
        }
        Intent consent = new Intent(method);
        consent.setClipData((ClipData) extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, consent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the device's provider gives the MIME type of a media item or
        // directory.
        return null;
    }
}
