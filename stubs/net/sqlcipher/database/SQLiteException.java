// Stand-in for the SQLCipher library (net.sqlcipher), whose native library cannot load on a
// JVM; it opens plain SQLite files. Only the members the app calls are here.
package net.sqlcipher.database;

/**
 * Unchecked, like SQLCipher's own; thrown when a database cannot be opened.
 */
public class SQLiteException extends RuntimeException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
