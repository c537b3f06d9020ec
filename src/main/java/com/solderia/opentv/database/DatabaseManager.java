/*
 * Base for the table access classes: each instance builds its own helper on media.db, version 3.
 * openWritable and openReadable keep the handle they return in database, and close closes that
 * kept handle, so close must follow an open.
 */
package com.solderia.opentv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseManager {
    protected MediaDbHelper helper = null;
    protected SQLiteDatabase database = null;
    public DatabaseManager( Context c ) {
        helper = new MediaDbHelper(c, "media.db", 3 );
    }
    /**
     * True only for a non-empty string made wholly of digits, dots and commas: "1,5" passes, while
     * "1a" fails at 'a'.
     */
    public static boolean isNumeric( String s ) {
        String numericChars = "0123456789.,";
        if ( s == null || s.length() == 0 ) return false;
        int i = 0;
        while ( i < s.length() ) {
            boolean found = false;
            for ( int j = 0; j < numericChars.length(); j++ ) {
                if ( s.charAt( i ) == numericChars.charAt( j ) ) found = true;
            }
            if ( found ) {
                i += 1;
            } else {
                return false;
            }
        }
        return true;
    }
    public SQLiteDatabase openWritable() {
        database = helper.getWritableDatabase();
        return database;
    }
    public SQLiteDatabase openReadable() {
        database = helper.getReadableDatabase();
        return database;
    }
    public void close() {
        database.close();
    }
}
