/*
 * Inserts, clears, lists and counts rows of m_fav, each call opening and closing its own
 * connection.
 */
package com.solderia.opentv.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solderia.opentv.database.DatabaseManager;

import java.util.ArrayList;

public class FavoriteDao extends DatabaseManager {
    public FavoriteDao( Context c ) {
        super( c );
    }
    public long insert( Favorite f ) {
        SQLiteDatabase db = openWritable();
        ContentValues cv = new ContentValues();
        // Unlike the other inserts, the caller's rowId is written as the key, so a rowId already
        // in the table makes insert return -1, which then replaces f's rowId.
        cv.put( "_id_fav", f.getRowId() );
        cv.put( "fav_name", f.getName() );
        long id = db.insert( "m_fav", null, cv );
        f.setRowId( id );
        close();
        return id;
    }
    public int deleteAll() {
        SQLiteDatabase db = openWritable();
        int id = db.delete( "m_fav", null, null );
        close();
        return id;
    }
    /**
     * Returns a raw list of Favorite in _id_fav order, empty for an empty table; column 0 is
     * _id_fav and 1 is fav_name.
     */
    public ArrayList getAll() {
        ArrayList result = new ArrayList();
        SQLiteDatabase db = openWritable();
        String sql = "SELECT  * FROM m_fav ORDER BY _id_fav";
        Cursor c = db.rawQuery(sql, null);
        if ( c.moveToFirst() ) {
            do {
                Favorite f = new Favorite( c.getLong(0), c.getString(1) );
                result.add(f);
            } while ( c.moveToNext() );
        }
        c.close();
        close();
        return result;
    }
    /**
     * Counts by taking the row count of a full SELECT.
     */
    public int count() {
        String sql = "SELECT  * FROM m_fav";
        SQLiteDatabase db = openReadable();
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        close();
        return count;
    }
}
