/*
 * Inserts, clears and counts rows of m_group, opening and closing a connection inside each call.
 */
package com.solderia.opentv.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solderia.opentv.database.DatabaseManager;

public class ChannelGroupDao extends DatabaseManager {
    public ChannelGroupDao( Context c ) {
        super( c );
    }
    /**
     * Only gp_name is written, so _id_group comes from autoincrement; the returned id, or -1 on
     * failure, is also stored in g.
     */
    public long insert(ChannelGroup g ) {
        SQLiteDatabase db = openWritable();
        ContentValues cv = new ContentValues();
        cv.put( "gp_name", g.getName() );
        long id = db.insert( "m_group", null, cv );
        g.setRowId( id );
        close();
        return id;
    }
    public int deleteAll() {
        SQLiteDatabase db = openWritable();
        int id = db.delete( "m_group", null, null );
        close();
        return id;
    }
    /**
     * The count is the row count of a full SELECT, 0 for an empty table.
     */
    public int count() {
        String sql = "SELECT  * FROM m_group";
        SQLiteDatabase db = openReadable();
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        close();
        return count;
    }
}
