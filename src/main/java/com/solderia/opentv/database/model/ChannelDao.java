/*
 * Stores and reads channels in m_channel; each method opens a connection, runs one statement or
 * query, and closes it before returning, so no connection outlives a call.
 */
package com.solderia.opentv.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solderia.opentv.database.DatabaseManager;

import java.util.ArrayList;

public class ChannelDao extends DatabaseManager {
    public ChannelDao( Context c ) {
        super( c );
    }
    /**
     * The returned id, the new row id or -1 on failure, is also written back into ch.
     */
    public long insert( Channel ch ) {
        SQLiteDatabase db = openWritable();
        ContentValues cv = new ContentValues();
        cv.put( "id_channel", ch.getChannelId() );
        cv.put( "ch_name", ch.getName() );
        cv.put( "ch_link", ch.getLink() );
        cv.put( "ch_link_logo", ch.getLinkLogo() );
        cv.put( "ch_logo", ch.getLogo() );
        cv.put( "_id_group", ch.getGroupId() );
        cv.put( "_id_fav", ch.getFavoriteId() );
        long id = db.insert( "m_channel", null, cv );
        ch.setRowId( id );
        close();
        return id;
    }
    /**
     * A null where clause deletes every row; the result is the number removed.
     */
    public int deleteAll() {
        SQLiteDatabase db = openWritable();
        int id = db.delete( "m_channel", null, null );
        close();
        return id;
    }
    /**
     * Returns a raw list of Channel ordered by id_channel, empty when the table is; indexes 0 to 7
     * rely on SELECT * giving columns in creation order.
     */
    public ArrayList getAll() {
        ArrayList a = new ArrayList();
        SQLiteDatabase db = openWritable();
        String sql = "SELECT  * FROM m_channel ORDER BY id_channel";
        Cursor cursor = db.rawQuery( sql, null );
        if ( cursor.moveToFirst() ) {
            do {
                Channel ch = new Channel(
                        cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getLong(6),
                        cursor.getLong(7)
                );
                a.add( ch );
            } while ( cursor.moveToNext() );
        }
        cursor.close();
        // db is the handle openWritable stored, so this does the same as close().
        db.close();
        return a;
    }
    /**
     * Counts by fetching every row and taking the cursor's row count.
     */
    public int count() {
        String sql = "SELECT  * FROM m_channel";
        SQLiteDatabase db = openReadable();
        Cursor cursor = db.rawQuery( sql, null );
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
}
