/*
 * Holds one m_group row: rowId is _id_group, set by ChannelGroupDao.insert to the new id or -1,
 * and name is gp_name.
 */
package com.solderia.opentv.database.model;

public class ChannelGroup {
    private long rowId;
    private String name;
    public ChannelGroup( long rowId, String name ) {
        setRowId( rowId );
        setName( name );
    }
    public String getName() {
        return this.name;
    }
    public void setRowId( long value ) {
        this.rowId = value;
    }
    public void setName( String value ) {
        this.name = value;
    }
    public long getRowId() {
        return this.rowId;
    }
}
