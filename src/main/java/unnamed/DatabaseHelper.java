/*
 * Wraps one SQLCipher database, opened with a password, behind synchronized open, query, read and
 * close calls that catch and print every exception. Callers construct it with a path and password,
 * call open, run raw SQL through either query overload, read columns as strings with getString,
 * and close it in a finally block. Every failure comes back as a null database, cursor or string
 * rather than an exception.
 */
package unnamed;

import android.database.Cursor;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class DatabaseHelper {
    public static final String TAG = DatabaseHelper.class.getSimpleName();

    private String password;
    private String path;
    private SQLiteDatabase database;

    public DatabaseHelper(String path, String password) {
        this.path = path;
        this.password = password;
    }

    /**
     * Opens only an existing regular file, and only when no database is open yet. An empty path or
     * password, a missing file, or a SQLiteException while opening leaves database null, so both
     * query overloads then return null.
     */
    public synchronized void open() {
        try {
            if (database == null) {
                if (StringUtils.isEmpty(password) || StringUtils.isEmpty(path)) {
                    return;
                }
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    database = SQLiteDatabase.openOrCreateDatabase(path, password, null);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        try {
            if (database != null) {
                database.close();
            }
            database = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized Cursor query(String sql) {
        net.sqlcipher.Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.rawQuery(sql, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public synchronized Cursor query(String sql, String[] args) {
        net.sqlcipher.Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.rawQuery(sql, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * A null cursor gives null, and so does any exception from the column lookup or the read.
     */
    public synchronized String getString(Cursor cursor, String column) {
        try {
            if (cursor != null) {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
