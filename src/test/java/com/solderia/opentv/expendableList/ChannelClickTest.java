/*
 * Clicks channel rows of ListGenerator after a log-in and checks where each stream goes. With no
 * app resolving the link, the click goes to MediaPlayerAct, which plays it in its VideoView. When
 * the test registers a video app, an ACTION_VIEW intent is sent instead, and a too-short link
 * gives only a toast. openList builds the list from the intent MainAct started and adds one
 * channel with a bad link that shows as the third child of group 0.
 */
package com.solderia.opentv.expendableList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import com.solderia.opentv.MainAct;
import com.solderia.opentv.R;
import com.solderia.opentv.TestSupport;
import com.solderia.opentv.database.model.Channel;
import com.solderia.opentv.database.model.ChannelDao;
import com.solderia.opentv.videoPlayer.MediaPlayerAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Job 11: a channel click plays its stream. */
@RunWith(RobolectricTestRunner.class)
public class ChannelClickTest {
    /**
     * The stub provider builds live links as /live/<username>/<id>.ts, so the first channel for
     * the demo account ends in 1.ts.
     */
    private static final String FIRST_LINK = "https://iptv.example:8000/live/demo/1.ts";

    /** The list after a log-in, with the News group open; Android refuses unknown intents. */
    private static ListGenerator openList() throws Exception {
        MainAct main = TestSupport.login();
        new ChannelDao(main).insert(new Channel(-1, 99, "Short", "rtp://a", "", "ch_logo_default", -1, 1));
        // This is set before the list is built, so the only outside activities the list can start
        // are the resolve infos a test adds.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Starting from the intent MainAct sent gives the list the same extras as after a real
        // log-in.
        ListGenerator list = Robolectric.buildActivity(ListGenerator.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ExpandableListView) list.findViewById(R.id.channelList)).expandGroup(0);
        return list;
    }

    /** Clicks the child at a flat position of the list (the group header is at 0). */
    private static void click(ListGenerator list, int flatPosition) {
        ExpandableListView view = list.findViewById(R.id.channelList);
        // The flat position is passed both as the position and as the row id, and no row view is
        // given.
        view.performItemClick(null, flatPosition, flatPosition);
    }

    @Test
    public void withoutAVideoAppTheBuiltInPlayerPlaysTheLink() throws Exception {
        ListGenerator list = openList();
        // Flat position 1 is the first child of the open group 0, the stub's channel 1.
        click(list, 1);
        Intent played = shadowOf(list).getNextStartedActivity();
        assertEquals(MediaPlayerAct.class.getName(), played.getComponent().getClassName());
        assertEquals(FIRST_LINK, played.getStringExtra(ListGenerator.CHANNEL_LINK_KEY));

        // Building the player from the captured intent shows that the link reaches the VideoView
        // and that playback has started.
        MediaPlayerAct player = Robolectric.buildActivity(MediaPlayerAct.class, played).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(FIRST_LINK, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void aVideoAppGetsTheLinkAsVideo() throws Exception {
        ListGenerator list = openList();
        Intent video = new Intent(Intent.ACTION_VIEW);
        // This Uri and type must match what the list sends for channel 2 exactly, or the shadow
        // package manager won't resolve the intent to the fake player.
        video.setDataAndType(Uri.parse("https://iptv.example:8000/live/demo/2.ts"), "video/*");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "org.example.video";
        player.activityInfo.name = "org.example.video.Play";
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(video, player);
        // Flat position 2 is the second child of group 0, whose link is the 2.ts registered above.
        click(list, 2);
        Intent played = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals(Uri.parse("https://iptv.example:8000/live/demo/2.ts"), played.getData());
        assertEquals("video/*", played.getType());
    }

    @Test
    public void aShortLinkOnlyShowsAToast() throws Exception {
        ListGenerator list = openList();
        click(list, 3);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("Channel Short : rtp://a is not a valid link.", ShadowToast.getTextOfLatestToast());
    }
}
