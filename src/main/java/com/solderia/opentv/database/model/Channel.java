/*
 * Holds one m_channel row; the constructor takes its values in the table's column order, the order
 * ChannelDao.getAll reads by index, and fills each field through its setter.
 */
package com.solderia.opentv.database.model;

public class Channel {
    /**
     * Holds _id_ch; after insert it is the new row id, or -1 when SQLiteDatabase.insert fails, and
     * it has no getter.
     */
    private long rowId;
    /**
     * Holds id_channel, the column getAll sorts by.
     */
    private long channelId;
    private String name;
    private String link;
    private String linkLogo;
    private String logo;
    /**
     * groupId and favoriteId hold _id_group and _id_fav, the keys into m_group and m_fav.
     */
    private long groupId;
    private long favoriteId;

    /**
     * Example: getAll passes cursor columns 0 to 7 straight into these eight parameters.
     */
    public Channel(long rowId, long channelId, String name, String link, String linkLogo, String logo , long groupId, long favoriteId) {
        setRowId( rowId );
        setChannelId( channelId );
        setName( name );
        setLink( link );
        setLinkLogo( linkLogo );
        setLogo( logo );
        setGroupId( groupId );
        setFavoriteId( favoriteId );
    }

    public long getChannelId() {
        return this.channelId;
    }
    public void setChannelId(long i) {
        this.channelId = i;
    }
    public void setName(String value) {
        this.name = value;
    }
    public String getName() {
        return this.name;
    }
    public void setRowId(long i) {
        this.rowId = i;
    }
    public void setLink( String value ) {
        this.link = value;
    }
    public String getLink() {
        return this.link;
    }
    public void setGroupId(long i) {
        this.groupId = i;
    }
    public void setLinkLogo( String value ) {
        this.linkLogo = value;
    }
    public String getLinkLogo() {
        return this.linkLogo;
    }
    public void setFavoriteId( long value ) {
        this.favoriteId = value;
    }
    public void setLogo( String value ) {
        this.logo = value;
    }
    public String getLogo() {
        return this.logo;
    }
    public long getGroupId() {
        return this.groupId;
    }
    public long getFavoriteId() {
        return this.favoriteId;
    }
}
