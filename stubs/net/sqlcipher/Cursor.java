// Stand-in for the SQLCipher library (net.sqlcipher), whose native library cannot load on a
// JVM; it opens plain SQLite files. Only the members the app calls are here.
package net.sqlcipher;

/**
 * The cursor type SQLCipher queries return; the app uses it as an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
