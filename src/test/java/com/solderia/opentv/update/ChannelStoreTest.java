/*
 * Checks that the playlist fetched at log-in is stored in media.db and shown by ListGenerator. It
 * also checks that an empty playlist leaves the stored data in place and still opens the list. The
 * last test reads a hand-written M3U through PlaylistParser. The first two tests go through
 * TestSupport.login and the stub provider. The last writes media.m into the cache folder itself
 * and calls loadPlaylist directly.
 */
package com.solderia.opentv.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solderia.opentv.MainAct;
import com.solderia.opentv.R;
import com.solderia.opentv.TestSupport;
import com.solderia.opentv.database.model.Channel;
import com.solderia.opentv.database.model.ChannelDao;
import com.solderia.opentv.database.model.Favorite;
import com.solderia.opentv.database.model.FavoriteDao;
import com.solderia.opentv.expendableList.ListGenerator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/** Jobs 2, 7 and 10: the downloaded playlist stored in media.db and shown by the list. */
@RunWith(RobolectricTestRunner.class)
public class ChannelStoreTest {

    @Test
    public void playlistLandsInTheDatabaseAndTheList() throws Exception {
        MainAct activity = TestSupport.login();
        ArrayList channels = new ChannelDao(activity).getAll();
        ArrayList groups = new FavoriteDao(activity).getAll();
        // With the stub channel file, the six channels fall into favorites 1, 1, 2, 2, 2 and 3.
        // The group rows are 1 to 3, named News, Sport and the app's "other" string.
        long[] favorites = {1, 1, 2, 2, 2, 3};
        for (int i = 0; i < favorites.length; i++) {
            assertEquals(favorites[i], ((Channel) channels.get(i)).getFavoriteId());
        }
        String[] names = {"News", "Sport", activity.getString(R.string.other)};
        for (int i = 0; i < names.length; i++) {
            assertEquals(i + 1, ((Favorite) groups.get(i)).getRowId());
            assertEquals(names[i], ((Favorite) groups.get(i)).getName());
        }

        // The intent MainAct started after log-in opens the list.
        Intent open = shadowOf(activity).getNextStartedActivity();
        ListGenerator list = Robolectric.buildActivity(ListGenerator.class, open).setup().get();
        ExpandableListView view = list.findViewById(R.id.channelList);
        int[] counts = {2, 3, 1};
        assertEquals(3, list.adapter.getGroupCount());
        for (int i = 0; i < counts.length; i++) {
            // A FrameLayout is passed as the parent so that the group row can be inflated; its
            // subtitle is the child count, a space and the tv_channel string.
            View group = list.adapter.getGroupView(i, false, null, new FrameLayout(list));
            assertEquals(names[i], ((TextView) group.findViewById(R.id.favTitle)).getText().toString());
            assertEquals(counts[i] + " " + list.getString(R.string.tv_channel),
                    ((TextView) group.findViewById(R.id.favSubTitle)).getText().toString());
            assertEquals(counts[i], list.adapter.getChildrenCount(i));
        }
        view.expandGroup(1);
        // Child 1 of Sport is the fourth channel of the playlist, yet its number shows 2, its
        // place in the group.
        View second = list.adapter.getChildView(1, 1, false, null, view);
        assertEquals("2", ((TextView) second.findViewById(R.id.channelNbr)).getText().toString());
        assertEquals("Sport Two", ((TextView) second.findViewById(R.id.channelName)).getText().toString());
    }

    @Test
    public void emptyPlaylistKeepsTheStoredList() throws Exception {
        MainAct activity = TestSupport.login();
        Path empty = Files.createTempFile("channels", ".txt");
        Path channels = StubServers.channelFile;
        // The provider now serves a playlist with no channels, which the relaunched MainAct
        // downloads.
        StubServers.channelFile = empty;
        try {
            MainAct relaunched = Robolectric.buildActivity(MainAct.class).setup().get();
            TestSupport.settle();
            // Parsing fails with a toast, but the six channels and three groups stored at log-in
            // remain, and the list is still opened.
            assertEquals(activity.getString(R.string.parser_error_msg), ShadowToast.getTextOfLatestToast());
            assertEquals(6, new ChannelDao(activity).count());
            assertEquals(3, new FavoriteDao(activity).getAll().size());
            assertEquals(ListGenerator.class.getName(), TestSupport.startedClass(relaunched));
        } finally {
            StubServers.channelFile = channels;
        }
    }

    @Test
    public void parserTakesQuotedAttributesAndSharesTheOtherGroup() throws Exception {
        // The stubs must be running, since the parser downloads Alpha's logo from the provider.
        TestSupport.startStubs();
        // A plain Activity is enough here, since the parser needs only a context and its cache
        // folder.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String logo = StubServers.PROVIDER + "/logos/alpha.png";
        // Alpha has group Films and a logo under /logos/; Beta and Gamma have empty groups, and
        // Gamma's logo url ends in a folder. Delta comes after a blank line, has no tvg-id or
        // tvg-logo, and has an #EXTVLCOPT line between its #EXTINF and its link.
        Files.writeString(new File(activity.getCacheDir(), "media.m").toPath(), "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"7\" tvg-name=\"Alpha\" tvg-logo=\"" + logo + "\" group-title=\"Films\",Alpha\n"
                + "http://tv.example/alpha.ts\n"
                + "#EXTINF:-1 tvg-id=\"8\" tvg-name=\"Beta\" tvg-logo=\"\" group-title=\"\",Beta\n"
                + "http://tv.example/beta.ts\n"
                + "#EXTINF:-1 tvg-id=\"9\" tvg-name=\"Gamma\" tvg-logo=\"http://tv.example/dir/\" group-title=\"\",Gamma\n"
                + "http://tv.example/gamma.ts\n"
                + "\n#EXTINF:-1 tvg-name=\"Delta\" group-title=\"Films\",Delta\n"
                + "#EXTVLCOPT:http-user-agent=TV\n"
                + "http://tv.example/delta.ts\n");
        new PlaylistParser(activity).loadPlaylist();

        ArrayList stored = new ChannelDao(activity).getAll();
        // channelId is the 0-based order. The local logo is "ch_logo_" plus the last path part of
        // tvg-logo (alpha.png, and dir for the folder), or ch_logo_default when the attribute is
        // empty or absent. A missing attribute stores null, and empty group titles share favorite
        // 2.
        String[][] expected = {
                {"Alpha", "http://tv.example/alpha.ts", logo, "ch_logo_alpha.png", "1"},
                {"Beta", "http://tv.example/beta.ts", "", "ch_logo_default", "2"},
                {"Gamma", "http://tv.example/gamma.ts", "http://tv.example/dir/", "ch_logo_dir", "2"},
                {"Delta", "http://tv.example/delta.ts", null, "ch_logo_default", "1"}};
        // Delta's link is still read despite the #EXTVLCOPT line, so all four channels are stored.
        assertEquals(4, stored.size());
        for (int i = 0; i < expected.length; i++) {
            Channel channel = (Channel) stored.get(i);
            assertEquals(i, channel.getChannelId());
            assertEquals(expected[i][0], channel.getName());
            assertEquals(expected[i][1], channel.getLink());
            assertEquals(expected[i][2], channel.getLinkLogo());
            assertEquals(expected[i][3], channel.getLogo());
            assertEquals(Long.parseLong(expected[i][4]), channel.getFavoriteId());
        }
        ArrayList groups = new FavoriteDao(activity).getAll();
        // Only Films and the shared other group exist, so the other group is second.
        assertEquals(2, groups.size());
        assertEquals(activity.getString(R.string.other), ((Favorite) groups.get(1)).getName());
        // Alpha's logo is saved under cache/logos with its local name.
        assertTrue(new File(activity.getCacheDir(), "logos/ch_logo_alpha.png").length() > 0);
    }
}
