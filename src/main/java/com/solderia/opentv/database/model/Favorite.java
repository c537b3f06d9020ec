/*
 * Holds one m_fav row: rowId is _id_fav and name is fav_name; FavoriteDao.insert writes rowId as
 * the key and then replaces it with the result.
 */
package com.solderia.opentv.database.model;

public class Favorite {
    private long rowId;
    private String name;

    public Favorite( long rowId, String name ) {
        setRowId( rowId );
        setName( name );
    }

    public long getRowId() {
        return this.rowId;
    }
    public void setRowId( long value ) {
        this.rowId = value;
    }
    public void setName( String value ) {
        this.name = value;
    }
    public String getName() {
        return this.name;
    }
}
