// Stand-in for the SQLCipher library (net.sqlcipher), whose native library cannot load on a
// JVM; it opens plain SQLite files. Only the members the app calls are here.
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

/**
 * Hands every call on to android.database.sqlite.SQLiteDatabase. The password is ignored, so the
 * files must be plain (unencrypted) SQLite databases.
 */
public class SQLiteDatabase {

    /**
     * Only passed as null; nothing in it is used.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * SQLCipher loads its native libraries here; there is nothing to load for plain SQLite.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new WrappedCursor(database.rawQuery(sql, selectionArgs));
    }

    public void close() {
        database.close();
    }

    private static class WrappedCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        WrappedCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
