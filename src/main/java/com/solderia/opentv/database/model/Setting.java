/*
 * Holds one m_settings row as option, value and hint, with rowId as _id_settings; SettingDao looks
 * rows up by option.
 */
package com.solderia.opentv.database.model;

public class Setting {
    private long rowId;
    private String option;
    private String value;
    private String hint;
    public Setting( long rowId, String option, String value, String hint ) {
        setRowId( rowId );
        setOption( option );
        setValue( value );
        setHint( hint );
    }
    public String getOption() {
        return this.option;
    }
    public void setRowId( long value ) {
        this.rowId = value;
    }
    public void setOption( String value ) {
        this.option = value;
    }
    public String getHint() {
        return this.hint;
    }
    public void setHint( String value ) {
        this.hint = value;
    }
    public String getValue() {
        return this.value;
    }
    public void setValue( String value ) {
        this.value = value;
    }
    /**
     * compareTo equal to 0 means exact, case-sensitive equality; a null stored value or argument
     * throws NullPointerException, and initDefaults stores null values for every key but
     * is_fav_changed.
     */
    public boolean valueEquals( String value ) {
        return this.value.compareTo( value ) == 0;
    }
}
