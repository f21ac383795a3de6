/*
 * Gives each subclass a provider over one table of the database opened by DatabaseHelper. The
 * table name is fixed at construction and the helper is made in onCreate. Every query, insert,
 * update and delete goes to that table, whatever path the uri has. Each write notifies observers
 * of the uri it was called with, and each query cursor watches its own uri, so cursors returned
 * for that uri learn of the change.
 */
package cz.veldanor.android.kometa.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A content provider over one table of the shared database; insert replaces a row with the same _id.
 */
public abstract class BaseContentProvider extends ContentProvider {

    private final String table;
    /**
     * Null until onCreate runs, so the platform must create the provider before any call.
     */
    private DatabaseHelper dbHelper;

    protected BaseContentProvider(String table) {
        this.table = table;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.kometa." + table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE drops a row with the same _id and inserts the new one, so columns not
        // in values become null. A failed insert returns -1, which is then appended to the uri.
        long id = dbHelper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
