/*
 * Keeps named settings in m_settings as option, value and hint text, with the public constants
 * naming the keys, hints and values. initDefaults empties the table and seeds one row per key,
 * findByOption reads a row back by key, and update rewrites rows matched by key. isFavChanged and
 * getCredentials read particular keys, the latter parsing the username and password out of the
 * stored playlist url. Every call opens and closes its own connection, so initDefaults opens one
 * per statement.
 */
package com.solderia.opentv.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solderia.opentv.database.DatabaseManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SettingDao extends DatabaseManager {

    /**
     * These three fragments are the pieces getCredentials strips from the stored url to leave the
     * base, username and password separated by spaces.
     */
    public final String usernamePrefix = "/get.php?username=";
    public final String passwordPrefix = "&password=";
    public final String typeSuffix = "&type=m3u_plus&output=mpegts";

    /**
     * is_fav_changed is stored as the text "true" or "false"; isFavChanged compares against
     * trueValue.
     */
    public final String favChangedKey = "is_fav_changed";
    public final String trueValue = "true";
    public final String falseValue = "false";
    public final String favChangedHint = "Mark if the user has changed favorite list or has not";

    public final String urlKey = "url";
    public final String urlHint = "the Url used by user to get channels";

    public final String activeCodeKey = "active_code";
    public final String activeCodeHint = "the Active code used by user to get channels";

    public final String fullNameKey = "full_name";
    public final String fullNameHint = "the full name of user";

    public final String emailKey = "email";
    public final String emailHint = "the email of user";

    public final String phoneKey = "phone";
    public final String phoneHint = "the phone number of user";

    public final String exceedKey = "exceed";
    public final String exceedHint = "";

    public final String limitTryKey = "limit_try";
    public final String limitTryHint = "";

    public final String valueOne = "1";
    public final String valueTwo = "2";
    public final String valueThree = "3";
    public final String valueFour = "4";

    public SettingDao( Context c ) {
        super( c );
    }

    /**
     * option has no unique constraint, so inserting an existing option adds a second row rather
     * than replacing it; the new row id, or -1, is written into s.
     */
    public long insert( Setting s ) {
        SQLiteDatabase d = openWritable();
        ContentValues cv = new ContentValues();
        cv.put( "option", s.getOption() );
        cv.put( "value", s.getValue() );
        cv.put( "hint", s.getHint() );
        long id = d.insert( "m_settings", null, cv );
        s.setRowId( id );
        close();
        return id;
    }

    /**
     * Rewrites every row whose option matches and returns how many changed; 0 means no match, and
     * no row is created then.
     */
    public long update( Setting s ) {
        SQLiteDatabase d = openWritable();
        ContentValues cv = new ContentValues();
        cv.put( "option", s.getOption() );
        cv.put( "value", s.getValue() );
        cv.put( "hint", s.getHint() );
        long i = d.update("m_settings", cv, "option = ?", new String[]{ String.valueOf( s.getOption() )});
        close();
        return i;
    }

    /**
     * Returns the first row the cursor gives for the option, with columns read in the order the
     * projection lists them.
     */
    public Setting findByOption( String option ) {
        SQLiteDatabase db = openWritable();

        Cursor cursor = db.query(
                "m_settings",
                new String[]{"_id_settings", "option", "value", "hint"},
                "option=?",
                new String[]{String.valueOf( option )},
                null,
                null,
                null,
                null
        );

        // An option with no row gives null, like a missing cursor.
        if ( cursor != null && cursor.moveToFirst() ) {
            Setting s = new Setting(
                    cursor.getLong( 0 ),
                    cursor.getString( 1 ),
                    cursor.getString( 2 ),
                    cursor.getString( 3 )
            );
            cursor.close();
            db.close();
            return s;
        } else {
            if ( cursor != null ) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }

    public int deleteAll() {
        SQLiteDatabase db = openWritable();
        int id = db.delete( "m_settings", null, null );
        close();
        return id;
    }
    /**
     * Rows are built with rowId -1, which insert replaces; deleteAll runs first so repeated calls
     * leave exactly one row per key, eight in all, with is_fav_changed false and the rest null.
     */
    public void initDefaults() {
        Setting favChanged = new Setting( -1, favChangedKey, falseValue, favChangedHint );
        Setting url = new Setting( -1, urlKey, null, urlHint );
        Setting activeCode = new Setting( -1, activeCodeKey, null, activeCodeHint );
        Setting fullName = new Setting( -1, fullNameKey, null, fullNameHint );
        Setting email = new Setting( -1, emailKey, null, emailHint );
        Setting phone = new Setting( -1, phoneKey, null, phoneHint );
        Setting exceed = new Setting( -1, exceedKey, null, exceedHint );
        Setting limitTry = new Setting( -1, limitTryKey, null, limitTryHint );

        deleteAll();

        insert( favChanged );
        insert( url );
        insert( activeCode );
        insert( fullName );
        insert( email );
        insert( phone );
        insert( exceed );
        insert( limitTry );
    }
    /**
     * Needs the is_fav_changed row with a non-null value; a missing row makes findByOption return
     * null and this call throw.
     */
    public boolean isFavChanged() {
        Setting f = findByOption( favChangedKey );
        return f.valueEquals( trueValue );
    }
    // Extracts username and password from the stored playlist url.
    public String[] getCredentials() {
        // The username prefix and password prefix are turned into spaces and the suffix is removed
        // before splitting on spaces. Example:
        // "<base>/get.php?username=abc&password=xyz&type=m3u_plus&output=mpegts" becomes "<base>
        // abc xyz", which splits to [<base>, abc, xyz] and is returned as [abc, xyz, xyz]. Callers
        // should read only indexes 0 and 1, which are URL-decoded, as LoginForm.buildUrl encodes
        // them. A space inside the base shifts the parts.
        String url = findByOption( urlKey ).getValue();
        String[] credentials = null;
        // A null url, as initDefaults stores, or one shorter than 4 characters gives null.
        if ( url != null && url.length() >= 4 ) {
            url = url.replace( usernamePrefix, " " );
            url = url.replace(passwordPrefix, " ");
            url = url.replace(typeSuffix, "");
            credentials = url.split(" ");
            // split never returns null; a url without the username prefix and without spaces stays
            // one part and gives null.
            if ( credentials != null && credentials.length >= 2 ) {
                credentials[0] = credentials[1];
                if ( credentials.length > 2 ) {
                    credentials[1] = credentials[2];
                } else {
                    // Two parts give an empty password: "<base>/get.php?username=abc" becomes
                    // "<base> abc", splits to [<base>, abc], and is returned as [abc, ""].
                    credentials[1] = "";
                }
                try {
                    credentials[0] = URLDecoder.decode( credentials[0], "UTF-8" );
                    credentials[1] = URLDecoder.decode( credentials[1], "UTF-8" );
                } catch ( UnsupportedEncodingException e ) {
                    e.printStackTrace();
                }
            } else {
                credentials = null;
            }
        }
        return credentials;
    }
}
