/*
 * Checks SettingDao against a freshly initialised media.db through Robolectric's application
 * context. Each case first rebuilds the default settings with MediaDbHelper.initSettings and then
 * works through a new SettingDao. The credentials case stores a url and reads it back through
 * getCredentials, and the other case looks up an option that has no row.
 */
package com.solderia.opentv.database.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.solderia.opentv.database.MediaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored settings: an option with no row, and the credentials refilled after a reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingDaoTest {

    /**
     * The settings are rebuilt before each write, so each url is judged alone; the Setting with id
     * -1 is handed to update under the "url" option.
     */
    private static String[] credentialsOf(String url) {
        new MediaDbHelper(RuntimeEnvironment.getApplication(), "media.db", 3).initSettings();
        SettingDao settings = new SettingDao(RuntimeEnvironment.getApplication());
        settings.update(new Setting(-1, "url", url, ""));
        return settings.getCredentials();
    }

    @Test
    public void credentialsComeFromTheStoredUrl() {
        String base = "http://iptv.example:8000";
        assertArrayEquals(new String[] {"demo", "demo123", "demo123"},
                credentialsOf(base + "/get.php?username=demo&password=demo123&type=m3u_plus&output=mpegts"));
        // A url with a username but no password gives two elements, the second empty, where the
        // full url gave three.
        assertArrayEquals(new String[] {"demo", ""}, credentialsOf(base + "/get.php?username=demo"));
        // A url with no query, or no url at all, gives null.
        assertNull(credentialsOf(base + "/playlist.m3u"));
        assertNull(credentialsOf(null));
    }

    @Test
    public void anOptionWithNoRowIsNull() {
        new MediaDbHelper(RuntimeEnvironment.getApplication(), "media.db", 3).initSettings();
        assertNull(new SettingDao(RuntimeEnvironment.getApplication()).findByOption("no_such_option"));
    }
}
