/*
 * Opens media.db through SQLiteOpenHelper and creates its four tables the first time the file is
 * opened; it can also delete the file and seed default settings. m_channel links each channel to a
 * group and a favorite through _id_group and _id_fav.
 */
package com.solderia.opentv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solderia.opentv.database.model.SettingDao;

public class MediaDbHelper extends SQLiteOpenHelper {
    private Context context;
    public MediaDbHelper(Context context, String name, int version ) {
        super(context, name, null, version );
        this.context = context;
    }
    /**
     * Deletes by the fixed file name media.db, the name DatabaseManager passes, and returns
     * whether a file was removed.
     */
    public boolean deleteMediaDb() {
        return context.deleteDatabase("media.db");
    }
    /**
     * Seeds settings through a fresh SettingDao, which opens its own helper on the same file
     * rather than using this one.
     */
    public void initSettings() {
        SettingDao dao = new SettingDao( context );
        dao.initDefaults();
    }
    /**
     * m_channel is created last, after the two tables its foreign keys name.
     */
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "create table m_settings (";
        sql += " _id_settings integer primary key autoincrement,";
        sql += " option text,";
        sql += " value text,";
        sql += " hint text";
        sql += " );";
        sqLiteDatabase.execSQL( sql );

        sql = "create table m_group (";
        sql += " _id_group integer primary key autoincrement,";
        sql += " gp_name text";
        sql += ");";
        sqLiteDatabase.execSQL( sql );

        sql = "create table m_fav(";
        sql += " _id_fav integer primary key autoincrement,";
        sql += " fav_name text";
        sql += ");";
        sqLiteDatabase.execSQL( sql );        

        sql = "create table m_channel (";
        sql += " _id_ch integer primary key autoincrement,";
        sql += " id_channel integer,";
        sql += " ch_name text,";
        sql += " ch_link text,";
        sql += " ch_link_logo text,";
        sql += " ch_logo text,";
        sql += " _id_group integer,";
        sql += " _id_fav integer, ";
        sql += " FOREIGN KEY ( _id_group) REFERENCES m_group(_id_group),";
        sql += " FOREIGN KEY ( _id_fav) REFERENCES m_fav(_id_fav)";
        sql += ");";
        sqLiteDatabase.execSQL( sql );
    }
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
