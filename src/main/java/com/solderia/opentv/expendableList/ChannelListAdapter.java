package com.solderia.opentv.expendableList;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solderia.opentv.R;
import com.solderia.opentv.update.AppController;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter over the group names and the per-group channel name and logo lists taken from the
 * generator. Each group name keys a list in both maps, and the i-th logo belongs to the i-th
 * channel of that group.
 */
public class ChannelListAdapter extends BaseExpandableListAdapter {

	private ListGenerator generator;

	private List groupNames;
	private HashMap channelNames;
	private HashMap channelLogos;

	private TextView titleView;

	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	/**
	 * Width of the logo view, measured from a row that has a logo. -1 means not measured yet.
	 */
	private int logoWidth = -1;

	public ChannelListAdapter(ListGenerator generator) {
		this.generator = generator;
		groupNames = generator.getGroupNames();
		channelNames = generator.getChannelNamesByGroup();
		channelLogos = generator.getChannelLogosByGroup();
		titleView = generator
				.findViewById(R.id.actionbar_text);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws if the group name has no list in the map or the child position is out of range.
		return ((List) channelNames.get(groupNames.get(groupPosition)))
				.get(childPosition);
	}

	public Object getChildLogo(int groupPosition, int childPosition) {
		return ((List) channelLogos.get(groupNames.get(groupPosition)))
				.get(childPosition);
	}

	/* The ID of a child is its position in the group */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	/*
	 * Get the View for childView and use it if it is non-null. Otherwise,
	 * inflate() a new View from the list item layout.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		String channel = (String) getChild(groupPosition, childPosition);
		String childLogo = (String) getChildLogo(groupPosition, childPosition);

		// Recycled rows keep the colours, typeface and background of the channel they showed
		// before. Every property below is therefore set on each call, not only when the row is
		// inflated.
		if (convertView == null)
		 {
			LayoutInflater inflater = (LayoutInflater) generator
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item, null);

			convertView.setBackgroundColor(generator.getChannelBgColor());

		}

		if (imageLoader == null) {
			imageLoader = AppController.getInstance().getImageLoader();
		}
		NetworkImageView channelLogo = convertView
				.findViewById(R.id.channelLogo);
		
		// getWidth returns 0 before the view has been laid out, so the width is sampled again
		// until a positive value is seen.
		if (logoWidth <= 0 && !childLogo.isEmpty()) {
			logoWidth = channelLogo.getWidth();
		}

		channelLogo.setImageUrl(childLogo, imageLoader);

		
		// Rows without a logo get the measured width, so their names line up with rows that show
		// one.
		if (childLogo.isEmpty()) {
			if (logoWidth > 0) {
				channelLogo.setMaxWidth(logoWidth);
				channelLogo.setMinimumWidth(logoWidth);
			}

		}

		TextView channelName = convertView
				.findViewById(R.id.channelName);
		channelName.setTextColor(generator.getChannelTitleColor());
		channelName.setTypeface(null, Typeface.NORMAL);

		TextView channelNbr = convertView
				.findViewById(R.id.channelNbr);
		channelNbr.setTextColor(generator.getChannelNbrColor());
		channelNbr.setTypeface(null, Typeface.NORMAL);

		// selection holds {childPosition, groupPosition} in that order, as written by the click
		// listener.
		if ((groupPosition == generator.getClickListener().getSelection()[1])
				&& (childPosition == generator.getClickListener()
						.getSelection()[0])) {
			channelName.setTextColor(generator
					.getChannelSelectedColor());
			channelName.setTypeface(null, Typeface.BOLD);
			convertView.setBackgroundColor(generator
					.getChannelSelectedBgColor());

			channelNbr.setTextColor(generator
					.getChannelSelectedColor());
			channelNbr.setTypeface(null, Typeface.BOLD);

			// Show the selected channel in the action bar title
			titleView.setText((childPosition + 1) + " "
					+ channel);
			titleView.setTextColor(generator
					.getChannelSelectedBgColor());
		} else {
			// Reset here because a recycled view may have been the highlighted row.
			convertView
					.setBackgroundColor(generator.getChannelBgColor());
		}
		channelName.setText(channel);

		// Setting channel number
		int channel_num = childPosition + 1;

		// Numbers restart at 1 in every group, so the third child of any group shows 3.
		channelNbr.setText("" + channel_num);

		return convertView;
	}

	/*
	 * Get the number of children in the specified parent's child list
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) channelNames.get(groupNames.get(groupPosition)))
				.size();
	}

	/*
	 * Get the data associated with the specified position in the data set
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	/*
	 * Get the number of parents in this list
	 */
	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	/* Get the ID for the specified position */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/* Get the View for groupView and use it if it is non-null. */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String group = (String) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) generator
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_group, null);

			convertView.setBackgroundColor(generator.getFavBgColor());
		}

		TextView title = convertView.findViewById(R.id.favTitle);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(generator.getFavTitleColor());
		title.setText(group);

		TextView subtitle = convertView
				.findViewById(R.id.favSubTitle);
		// Shows the group's channel count followed by the channel label, e.g. 12 and the label.
		subtitle.setText(((List) channelNames.get(getGroup(groupPosition)))
				.size() + " " + generator.getString(R.string.tv_channel));
		subtitle.setTextColor(generator.getFavSubTitleColor());

		return convertView;
	}

	/* Indicates whether the child and group IDs are stable across changes to the underlying data */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/*
	 * Whether the child at the specified position is selectable
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
