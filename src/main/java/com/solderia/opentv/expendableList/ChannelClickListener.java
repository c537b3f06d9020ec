/*
 * Handles taps and expansions in the channel list. At construction it reads the group names and
 * the per-group channel name and URL lists from the ListGenerator activity. A child click records
 * the tapped position as a two-slot selection, which the adapter reads to highlight that row, and
 * asks the adapter to redraw. It then opens the URL in any installed video app, falls back to the
 * in-app MediaPlayerAct when none exists, or shows a toast when the URL is missing or too short.
 */
package com.solderia.opentv.expendableList;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.solderia.opentv.R;
import com.solderia.opentv.videoPlayer.MediaPlayerAct;

import java.util.HashMap;
import java.util.List;

/**
 * Listens to ExpandableListView item click events.
 *
 */
public class ChannelClickListener implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Slot 0 holds the child position and slot 1 the group position; the initial new int[2] makes
	 * child 0 of group 0 the selected row before any click.
	 */
	private int[] selection;

	private List groupNames;
	private HashMap channelNames;
	private HashMap channelUrls;

	private int selectedGroup;

	private ListGenerator generator;

	public ChannelClickListener(ListGenerator generator) {
		this.generator = generator;

		loadData();
	}

	private void loadData() {
		groupNames = generator.getGroupNames();
		channelNames = generator.getChannelNamesByGroup();
		channelUrls = generator.getChannelLinksByGroup();

		setSelection(new int[2]);
	}

	// Track which group the user expanded
	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	// Set COORDINATES in current selection
	public void setSelection(int[] selection) {
		this.selection = selection;
	}

	public int[] getSelection() {
		return selection;
	}

	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		return false;
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Save the clicked channel coordinates
		getSelection()[0] = childPosition;
		// The order of the slots matters because the adapter compares slot 1 with groupPosition
		// and slot 0 with childPosition.
		getSelection()[1] = groupPosition;

		// The redraw applies the highlight and puts the selected channel into the action bar
		// title.
		generator.adapter.notifyDataSetChanged();

		String entry = (String) groupNames.get(groupPosition);
		String channel = ((String) ((List) channelNames.get(entry))
				.get(childPosition));

		String url = ((String) ((List) channelUrls.get(entry)).get(childPosition));

		if (url != null && url.length() > 10) {

			try {
				Uri myUri = Uri.parse(url);
				Intent myIntent = new Intent();
				myIntent.setAction(Intent.ACTION_VIEW);
				myIntent.setDataAndType(myUri, "video/*");

				// This throws ActivityNotFoundException when no installed app accepts a video
				// intent for this URI, which leads to the fallback below.
				generator.startActivity(myIntent);
			} catch (ActivityNotFoundException e) {

				Intent intent = new Intent(generator, MediaPlayerAct.class);
				intent.putExtra(ListGenerator.CHANNEL_LINK_KEY, url);
				generator.startActivity(intent);
			}

		} else {
			Toast.makeText(generator.getApplicationContext(),
					generator.getString(R.string.toast_url) + channel
							+ " : " + url + generator.getString(R.string.toast_is_not_correct),
					Toast.LENGTH_SHORT).show();
		}

		// Returning false leaves the list view's default click handling in place.
		return false;
	}

	public void onGroupCollapse(int groupPosition) {

	}

	public void onGroupExpand(int groupPosition) {
		setSelectedGroup(groupPosition);
		generator.adapter.notifyDataSetChanged();
	}
}
