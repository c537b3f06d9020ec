/*
 * Shows the stored channel groups and their channels in an expandable list, coloured from a saved
 * theme preference, and drives it from a remote's D-pad and the options menu. setupViews reads
 * every group and channel from the DAOs into a list of group names and three maps of per-group
 * lists, which getters expose. Left and right keys run a custom walk that jumps childStep channels
 * at a time inside an open group and crosses into the neighbouring group at its ends, rebuilding
 * the flat header positions before each step. Menu items restart MainAct with import, update or
 * reset extras, open the preferences, or show the about and reset dialogs. A static SettingDao and
 * two static Setting fields let eraseData hold two settings while the media database and cached
 * playlist file are deleted, and let saveConfigItems write them back.
 */
package com.solderia.opentv.expendableList;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.solderia.opentv.MainAct;
import com.solderia.opentv.OpenTvPrefs;
import com.solderia.opentv.R;
import com.solderia.opentv.database.MediaDbHelper;
import com.solderia.opentv.database.model.Channel;
import com.solderia.opentv.database.model.ChannelDao;
import com.solderia.opentv.database.model.Favorite;
import com.solderia.opentv.database.model.FavoriteDao;
import com.solderia.opentv.database.model.Setting;
import com.solderia.opentv.database.model.SettingDao;
import com.solderia.opentv.update.PlaylistParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListGenerator extends Activity {
	ExpandableListView channelList;
	/**
	 * Group names, one per stored group, in the order the group DAO returned them; each name keys
	 * the three maps below.
	 */
	private ArrayList groupNames;
	/**
	 * Filled only by loadChannelGroups, after setupViews has replaced it with an empty map.
	 */
	private HashMap channelNamesByGroup;
	private HashMap channelLinksByGroup;
	private HashMap channelLogosByGroup;
	
	/**
	 * State of the D-pad walk: the list's flat selected position, the group that position falls
	 * in, and the child index within that group, where -1 means the group header itself.
	 */
	private int selectedFlatPosition;
	private int selectedGroupIndex;
	private int selectedChildIndex;
	
	/**
	 * Flat list position of each group's header, rebuilt by computeGroupOffsets; with group 0 open
	 * on 4 channels and groups 1 and 2 closed it holds {0, 5, 6}.
	 */
	private int[] groupOffsets;

	public ChannelListAdapter adapter;
	private ChannelClickListener clickListener;

	public static String CHANNEL_LINK_KEY = "channel_link";
	public static String IMPORT_NEW_FILE_KEY = "Import_new_file";
	public static String RESET_APP_KEY = "reset_app";
	private ChannelDao channelLoader;
	private FavoriteDao groupLoader;
	private int favBgColor;
	private int favTitleColor;
	private int favSubTitleColor;
	private int favSelectedColor;
	private int favSelectedBgColor;
	private int channelBgColor;
	private int channelTitleColor;
	private int channelNbrColor;
	private int channelSelectedColor;
	private int channelSelectedBgColor;
	/**
	 * Number of channels one left or right press moves within an open group.
	 */
	private final int childStep = 10;
	/**
	 * collapseGroupAt collapses a group only while this is true.
	 */
	private final boolean allowCollapse = true;
	private final boolean forceExpand = false;
	final String prefsName = "open_tv_theme_prefs";
	/**
	 * Static so the static saveConfigItems can use it; set by initConfigStore, which must run
	 * before eraseData.
	 */
	private static SettingDao configStore;
	public static String[] configValues;
	/**
	 * Settings read by eraseData before the data is deleted; saveConfigItems writes them back only
	 * when both were found.
	 */
	public static Setting exceedConfig, limitTryConfig;

	/**
	 * Handles D-pad right. A closed group with channels opens on its first channel; a closed empty
	 * group passes the walk to the next group unless it is the last. Otherwise the child index
	 * moves forward by childStep: past the end from the group's last channel the walk enters the
	 * next group and closes the others, and past the end from any other channel it stops on the
	 * last channel. In a group of 25, child 3 goes to 13, child 20 stops at 24, and child 24 moves
	 * on.
	 */
	private void selectNextItem() {
		// Offsets are rebuilt on every press since groups may have been opened or closed since the
		// last one; with no groups nothing happens.
		if(computeGroupOffsets()) {
			selectedFlatPosition = channelList.getSelectedItemPosition();
			selectedGroupIndex = findGroupForPosition(selectedFlatPosition);
			if(selectedGroupIndex >= 0){
				// A selected group header gives -1 here, so one step of childStep from it lands on
				// child 9.
				selectedChildIndex = childPositionInGroup(selectedGroupIndex);
				if(isGroupCollapsed(selectedGroupIndex)){
					if(hasChildren(selectedGroupIndex)){
						expandGroupAt(selectedGroupIndex);
						moveToFirstChild();
						applySelection();
						return;
					}
					if(isLastGroup(selectedGroupIndex)){
						return;
					}
					// The walk continues in the next group with the current child index, and the
					// step below is checked against that group's channel count.
					selectedGroupIndex++;
					channelList.setSelectedGroup(selectedGroupIndex);
				}
				stepChild(true);
				// stepChild has already moved the index, so canStepChild tests the new value while
				// isLastChildOfGroup looks back at the old one.
				if(!canStepChild(true)){
					if(isLastChildOfGroup()){
						if(!isLastGroup(selectedGroupIndex)){
							moveToNextGroup();
							applySelection();
							collapseOtherGroups(selectedGroupIndex);
							return;
						}
					}
					// Otherwise the selection stays on the group's last channel.
					moveToLastChild();
				}
				applySelection();
			}
		}
	}
	
	/**
	 * Handles D-pad left, mirroring selectNextItem with the index moving back by childStep; a
	 * closed group with channels still opens on its first channel. Going below 0 from channel 0
	 * moves to the previous group's last channel and closes the others, while going below 0 from
	 * any other channel stops on channel 0. Child 17 goes to 7, child 7 stops at 0, and child 0
	 * moves to the previous group.
	 */
	private void selectPreviousItem() {
		if(computeGroupOffsets()) {
			selectedFlatPosition = channelList.getSelectedItemPosition();
			selectedGroupIndex = findGroupForPosition(selectedFlatPosition);
			if(selectedGroupIndex >= 0){
				selectedChildIndex = childPositionInGroup(selectedGroupIndex);
				
				if(isGroupCollapsed(selectedGroupIndex)){
					if(hasChildren(selectedGroupIndex)){
						expandGroupAt(selectedGroupIndex);
						moveToFirstChild();
						applySelection();
						return;
					}
					if(isFirstGroup(selectedGroupIndex)){
						return;
					}
					// An empty closed group passes the walk to the previous group, unless it is
					// the first.
					selectedGroupIndex--;
					channelList.setSelectedGroup(selectedGroupIndex);
				}
				stepChild(false);
				if(!canStepChild(false)){
					if(isFirstChildOfGroup()){
						if(!isFirstGroup(selectedGroupIndex)){
							moveToPreviousGroup();
							applySelection();
							
							collapseOtherGroups(selectedGroupIndex);
							return;
						}
					}
					moveToFirstChild();
				}
				applySelection();
			}
		}
	}
	
	private boolean isGroupCollapsed(int groupIndex){
		return(!channelList.isGroupExpanded(groupIndex));
	}
	
	private boolean hasChildren(int groupIndex){
		return(getChildCount(groupIndex)>0);
	}
	
	/**
	 * Flat position minus the header's position minus one for the header row: with offsets {0, 5,
	 * 6}, position 3 gives child 2 of group 0 and position 5 gives -1, the header of group 1.
	 */
	private int childPositionInGroup(int groupIndex){
		return(channelList.getSelectedItemPosition() - groupOffsets[groupIndex] - 1);
	}
	
	/**
	 * Returns the last group whose header is at or before the position, so each child belongs to
	 * the header above it. A position before every header, such as the -1 the list reports with
	 * nothing selected, falls back to group 0; -1 comes back only when there are no groups.
	 */
	private int findGroupForPosition(int position){
		//walk the flattened list and find which group this child index
		//could refer to
		int result = -1;
		for(int i = groupOffsets.length - 1; i >= 0; i--){
			if(groupOffsets[i] <= position){
				result = i;
				break;
			}
		}
		if(result == -1){
			result = (groupOffsets.length > 0) ? 0 : -1;
		}
		
		return(result);
	}
	
	/**
	 * True when no group is open, and also when there are no groups; the group count comes from
	 * the last computeGroupOffsets call.
	 */
	private boolean allGroupsCollapsed() {
		boolean result = false;
		
		for(int i = 0; i < groupOffsets.length; i++){
			if(isGroupCollapsed(i) == false){
				return false;
			}
		}
		result = true;
		
		return result;
	}
	
	/**
	 * Reads back the index from before a step that stepChild has already made, without changing
	 * it: with true it subtracts childStep, with false it adds it.
	 */
	private int peekChildIndex(boolean stepBack) {
		int result = -1;
		if(stepBack){
			result = selectedChildIndex - childStep;
		}else{
			result = selectedChildIndex + childStep;
		}
		return result;
	}
	
	private void stepChild(boolean stepForward) {
		if(stepForward){
			selectedChildIndex = selectedChildIndex + childStep;
		}else{
			selectedChildIndex = selectedChildIndex - childStep;
		}
	}
	
	/**
	 * After a step, reports whether the index is still inside the group: forward fails at an index
	 * equal to or above the channel count, backward fails below 0.
	 */
	private boolean canStepChild(boolean deltaPositive) {
		boolean result = true;
		if(deltaPositive){
			if(selectedChildIndex >= getChildCount(selectedGroupIndex)){
				result = false;
			}
		}else if(selectedChildIndex < 0){
			result = false;
		}
		return result;
	}
	
	/**
	 * An index outside the group range, such as the -1 passed by onKeyDown, collapses every group.
	 */
	private void collapseOtherGroups(int groupIndex) {
		//collapses every group except the given one
		for(int i = 0; i < groupOffsets.length; i++){
			if(i != groupIndex){
				collapseGroupAt(i);
			}
		}
	}
	
	private void expandGroupAt(int groupIndex) {
		channelList.expandGroup(groupIndex);
	}
	
	private void collapseGroupAt(int groupIndex) {
		if(allowCollapse){
			channelList.collapseGroup(groupIndex);
		}
	}
	
	/**
	 * Switches only when the next group has channels; otherwise selectedGroupIndex is left
	 * unchanged and the selection stays on its last channel.
	 */
	private void moveToNextGroup() {
		// Only called when the current group is not the last, so the next index is a valid group.
		int nextGroupIndex = selectedGroupIndex + 1;
		if(hasChildren(nextGroupIndex)){
			selectedGroupIndex = nextGroupIndex;
			expandGroupAt(selectedGroupIndex);
			moveToFirstChild();
		}else{
			moveToLastChild();
		}
	}

	/**
	 * Same rule as moveToNextGroup, but landing on the previous group's last channel, or staying
	 * on the first channel.
	 */
	private void moveToPreviousGroup() {
		// Only called when the current group is not the first, so the index one below is a valid
		// group.
		int nextGroupIndex = selectedGroupIndex - 1;
		if(hasChildren(nextGroupIndex)){
			selectedGroupIndex = nextGroupIndex;
			expandGroupAt(selectedGroupIndex);
			moveToLastChild();
		}else{
			moveToFirstChild();
		}
	}

	private void applySelection() {
		// The true argument expands the group if it is closed before the child is selected.
		channelList.setSelectedChild(selectedGroupIndex, selectedChildIndex, true);
		// Tells the list its rows must be redrawn now that the selection has moved.
		adapter.notifyDataSetChanged();
	}
	private void moveToFirstChild() {
		selectedChildIndex = 0;
	}

	private void moveToLastChild() {
		// For a group with no channels this gives -1.
		selectedChildIndex = getChildCount(selectedGroupIndex) - 1;
	}

	private boolean isLastChildOfGroup() {
		// Compares the index from before the step with the last channel: in a group of 25, a step
		// from 24 to 34 looks back to 24 and matches.
		return(((getChildCount(selectedGroupIndex) - 1) == peekChildIndex(true)));
	}

	private boolean isFirstChildOfGroup() {
		// True only when the step started at 0, e.g. 0 went to -10 and looking back gives 0.
		return(peekChildIndex(false) == 0);
	}

	private boolean isLastGroup(int groupIndex) {
		// Uses the group count from the last computeGroupOffsets call.
		return((groupOffsets.length - 1) == groupIndex);
	}
	
	private boolean isFirstGroup(int groupIndex) {
		return(groupIndex == 0);
	}
	
	private int getChildCount(int groupIndex){
		return adapter.getChildrenCount(groupIndex);
	}
	
	/**
	 * Each header sits one row after the previous header, plus that group's channel rows when it
	 * is open. Group 0 open with 4 channels and groups 1 and 2 closed give {0, 5, 6}. With no
	 * groups the array is left empty and false is returned, which stops both D-pad walks.
	 */
	private boolean computeGroupOffsets(){
		boolean result = false;
		int groupCount = adapter.getGroupCount();
		groupOffsets = new int[groupCount];
		if(groupCount != 0){
			groupOffsets[0] = 0;
			for(int i = 1;   i < groupCount;  i++){
				if(channelList.isGroupExpanded(i-1)){
					groupOffsets[i] = groupOffsets[i-1] + getChildCount(i-1) + 1;
				}else{
					groupOffsets[i] = groupOffsets[i-1] + 1;
				}
			}
			result = true;
		}else{
			result = false;
		}
		return result;
	}

	private void applyTheme() {
		// Picks one of five colour sets by matching the themeType preference against the
		// list_theme_value entries in order; with no stored value the first entry is used, so set
		// 0 applies. A value matching none of the five applies no set, leaving the colour fields
		// and dividers as they were.
		String[] arrThemes = getResources().getStringArray(R.array.list_theme_value);
		String themeType = PreferenceManager.getDefaultSharedPreferences(ListGenerator.this).getString("themeType", arrThemes[0]);
		if(themeType.compareTo(arrThemes[0])== 0){
			applyColorSet0();
		}else{
			if(themeType.compareTo(arrThemes[1])== 0){
				applyColorSet1();
			}else{
				if(themeType.compareTo(arrThemes[2])== 0){
					applyColorSet2();
				}else{
					if(themeType.compareTo(arrThemes[3])== 0){
						applyColorSet3();
					}else{
						if(themeType.compareTo(arrThemes[4])== 0){
							applyColorSet4();
						}
					}
				}
			}
		}

	}

	private void applyColorSet0() {
		// Only the two divider colours are passed on as drawables; the other ten go through
		// ColorDrawable and come back as ints from getColor.
		ColorDrawable favBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favBgColor0));
		ColorDrawable favTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favTitleColor0));
		ColorDrawable favSubTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSubTitleColor0));
		ColorDrawable favSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedColor0));
		ColorDrawable favSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedBgColor0));
		ColorDrawable favDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favDividerColor0));

		ColorDrawable channelBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelBgColor0));
		ColorDrawable channelTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelTitleColor0));
		ColorDrawable channelNbrDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelNbrColor0));
		ColorDrawable channelSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedColor0));
		ColorDrawable channelSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedBgColor0));
		ColorDrawable channelDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelDividerColor0));
		applyThemeColors(favBgDrawable.getColor(), favTitleDrawable.getColor(), favSubTitleDrawable.getColor(), favSelectedDrawable.getColor(), favSelectedBgDrawable.getColor(), favDividerDrawable, 
				channelBgDrawable.getColor(), channelTitleDrawable.getColor(), channelNbrDrawable.getColor(), channelSelectedDrawable.getColor(), channelSelectedBgDrawable.getColor(), channelDividerDrawable);
	}

	/**
	 * Same as applyColorSet0 with the colour resources numbered 1; sets 2, 3 and 4 below follow
	 * the same pattern with their own numbers.
	 */
	private void applyColorSet1() {
		ColorDrawable favBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favBgColor1));
		ColorDrawable favTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favTitleColor1));
		ColorDrawable favSubTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSubTitleColor1));
		ColorDrawable favSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedColor1));
		ColorDrawable favSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedBgColor1));
		ColorDrawable favDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favDividerColor1));

		ColorDrawable channelBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelBgColor1));
		ColorDrawable channelTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelTitleColor1));
		ColorDrawable channelNbrDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelNbrColor1));
		ColorDrawable channelSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedColor1));
		ColorDrawable channelSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedBgColor1));
		ColorDrawable channelDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelDividerColor1));
		applyThemeColors(favBgDrawable.getColor(), favTitleDrawable.getColor(), favSubTitleDrawable.getColor(), favSelectedDrawable.getColor(), favSelectedBgDrawable.getColor(), favDividerDrawable, 
				channelBgDrawable.getColor(), channelTitleDrawable.getColor(), channelNbrDrawable.getColor(), channelSelectedDrawable.getColor(), channelSelectedBgDrawable.getColor(), channelDividerDrawable);
	}

	private void applyColorSet2() {
		ColorDrawable favBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favBgColor2));
		ColorDrawable favTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favTitleColor2));
		ColorDrawable favSubTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSubTitleColor2));
		ColorDrawable favSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedColor2));
		ColorDrawable favSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedBgColor2));
		ColorDrawable favDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favDividerColor2));

		ColorDrawable channelBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelBgColor2));
		ColorDrawable channelTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelTitleColor2));
		ColorDrawable channelNbrDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelNbrColor2));
		ColorDrawable channelSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedColor2));
		ColorDrawable channelSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedBgColor2));
		ColorDrawable channelDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelDividerColor2));
		applyThemeColors(favBgDrawable.getColor(), favTitleDrawable.getColor(), favSubTitleDrawable.getColor(), favSelectedDrawable.getColor(), favSelectedBgDrawable.getColor(), favDividerDrawable, 
				channelBgDrawable.getColor(), channelTitleDrawable.getColor(), channelNbrDrawable.getColor(), channelSelectedDrawable.getColor(), channelSelectedBgDrawable.getColor(), channelDividerDrawable);
	}

	private void applyColorSet3() {
		ColorDrawable favBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favBgColor3));
		ColorDrawable favTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favTitleColor3));
		ColorDrawable favSubTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSubTitleColor3));
		ColorDrawable favSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedColor3));
		ColorDrawable favSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedBgColor3));
		ColorDrawable favDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favDividerColor3));

		ColorDrawable channelBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelBgColor3));
		ColorDrawable channelTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelTitleColor3));
		ColorDrawable channelNbrDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelNbrColor3));
		ColorDrawable channelSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedColor3));
		ColorDrawable channelSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedBgColor3));
		ColorDrawable channelDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelDividerColor3));
		applyThemeColors(favBgDrawable.getColor(), favTitleDrawable.getColor(), favSubTitleDrawable.getColor(), favSelectedDrawable.getColor(), favSelectedBgDrawable.getColor(), favDividerDrawable, 
				channelBgDrawable.getColor(), channelTitleDrawable.getColor(), channelNbrDrawable.getColor(), channelSelectedDrawable.getColor(), channelSelectedBgDrawable.getColor(), channelDividerDrawable);
	}

	private void applyColorSet4() {
		ColorDrawable favBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favBgColor4));
		ColorDrawable favTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favTitleColor4));
		ColorDrawable favSubTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSubTitleColor4));
		ColorDrawable favSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedColor4));
		ColorDrawable favSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favSelectedBgColor4));
		ColorDrawable favDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.favDividerColor4));

		ColorDrawable channelBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelBgColor4));
		ColorDrawable channelTitleDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelTitleColor4));
		ColorDrawable channelNbrDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelNbrColor4));
		ColorDrawable channelSelectedDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedColor4));
		ColorDrawable channelSelectedBgDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelSelectedBgColor4));
		ColorDrawable channelDividerDrawable = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this,R.color.channelDividerColor4));
		applyThemeColors(favBgDrawable.getColor(), favTitleDrawable.getColor(), favSubTitleDrawable.getColor(), favSelectedDrawable.getColor(), favSelectedBgDrawable.getColor(), favDividerDrawable, 
				channelBgDrawable.getColor(), channelTitleDrawable.getColor(), channelNbrDrawable.getColor(), channelSelectedDrawable.getColor(), channelSelectedBgDrawable.getColor(), channelDividerDrawable);
	}

	/**
	 * Stores the group-row and channel-row colours in the fields the getters expose and sets both
	 * list dividers; it needs channelList, so setupViews must have run first.
	 */
	private void applyThemeColors(int favBgDrawableInt, int favTitleDrawableInt, int favSubTitleDrawableInt, int favSelectedDrawableInt, 
			int favSelectedBgDrawableInt, ColorDrawable favDividerDrawable, int channelBgDrawableInt, int channelTitleDrawableInt, 
			int channelNbrDrawableInt, int channelSelectedDrawableInt, int channelSelectedBgDrawableInt, ColorDrawable channelDividerDrawable) {
		setFavBgColor(favBgDrawableInt);
		setFavTitleColor(favTitleDrawableInt);
		setFavSubTitleColor(favSubTitleDrawableInt);
		setFavSelectedColor(favSelectedDrawableInt);
		setFavSelectedBgColor(favSelectedBgDrawableInt);
		channelList.setDivider(favDividerDrawable);
		// setDivider takes its height from the drawable, which a ColorDrawable does not give, so
		// the 1-pixel height is set after it.
		channelList.setDividerHeight(1);

		setChannelBgColor(channelBgDrawableInt);
		setChannelTitleColor(channelTitleDrawableInt);
		setChannelNbrColor(channelNbrDrawableInt);
		setChannelSelectedColor(channelSelectedDrawableInt);
		setChannelSelectedBgColor(channelSelectedBgDrawableInt);
		channelList.setChildDivider(channelDividerDrawable);
	}

	private void setupActionBar() {
		ColorDrawable actionBarColor = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this, R.color.actionbar));
		// The background is set only when an action bar exists.
		if(getActionBar()!= null){
			getActionBar().setBackgroundDrawable(actionBarColor);
		}
		// With DISPLAY_SHOW_CUSTOM as the only option, the inflated layout shows and the title and
		// home items are hidden.
		View v = getLayoutInflater().inflate(R.layout.actionbar, null);
		getActionBar().setCustomView(v);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	public void showExitDialog(){
		// Not cancelable, so the dialog closes only through a button; the negative button carries
		// the exit label and FinishDialogListener, the positive one the cancel label and
		// ReloadCancelListener.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(R.string.exit_msg).setCancelable(false).setNegativeButton(R.string.exit, new FinishDialogListener(this)).
		setPositiveButton(R.string.cancel, new ReloadCancelListener(this));
		final AlertDialog dialog = adb.create();
		dialog.show();
	}
	
	/**
	 * Returns the builder without showing it; onOptionsItemSelected calls show().
	 */
	public AlertDialog.Builder buildAboutDialog(){
		String txtAbout = getResources().getString(R.string.about);
		String txtAboutMsg = getResources().getString(R.string.about_msg);
		return new AlertDialog.Builder(this).setTitle(txtAbout).setMessage(txtAboutMsg).setPositiveButton(android.R.string.yes, new LoadingCancelListener(this)).
				setIcon(android.R.drawable.ic_dialog_info);
	}
	
	private void openPreferences() {
		// PREF_FROM_MAIN is set false here, and this activity finishes so it is not left behind
		// the preferences screen.
		Intent settingsActivity = new Intent(this, OpenTvPrefs.class);
		settingsActivity.putExtra(MainAct.PREF_FROM_MAIN, false);
		startActivity(settingsActivity);
		finish();
	}
	

	/**
	 * The extra is the inverse of update: the import item passes false and sends true, the update
	 * item passes true and sends false. This activity finishes after starting MainAct.
	 */
	private void launchMainActivity(boolean update){
		final Intent customActivity = new Intent(this, MainAct.class);
		customActivity.putExtra(IMPORT_NEW_FILE_KEY, !update);
		startActivity(customActivity);
		finish();
	}
	
	/**
	 * Returns the builder without showing it; the erase button runs RefreshDialogListener and the
	 * no button runs NoticeCancelListener.
	 */
	private AlertDialog.Builder buildResetDialog(){
		String txtReset = getResources().getString(R.string.reset_app);
		String txtResetMsg = getResources().getString(R.string.reset_app_msg);
		AlertDialog.Builder adb =  new AlertDialog.Builder(this).setTitle(txtReset).setMessage(txtResetMsg).
				setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(android.R.string.no, new NoticeCancelListener(this)).
				setPositiveButton(R.string.erase, new RefreshDialogListener(this));
		
		return adb;
	}
	
	/**
	 * Starts MainAct with RESET_APP_KEY true and finishes this activity; being package-private, it
	 * can be called by other classes in this package.
	 */
	final void restartForReset(){
		final Intent customActivity = new Intent(this, MainAct.class);
		customActivity.putExtra(RESET_APP_KEY, true);
		startActivity(customActivity);
		finish();
	}
	
	/**
	 * Keeps the SettingDao in a static field so the static saveConfigItems can reach it, and
	 * caches its credentials in configValues.
	 */
	final void initConfigStore(){
		configStore = new SettingDao(this);
		configValues = configStore.getCredentials();
	}
	
	/**
	 * Needs initConfigStore to have run, since loadConfigItems reads configStore. The two settings
	 * are read into static fields first, then the media database (file media.db, version 3) and
	 * the cached playlist file are deleted, after which saveConfigItems can write the held
	 * settings back.
	 */
	final void eraseData(){
		loadConfigItems();
		final MediaDbHelper databaseInstance = new MediaDbHelper(this, "media.db", 3);
		databaseInstance.deleteMediaDb();
		new PlaylistParser(this).deleteCachedFile();
	}
	
	private void loadConfigItems(){
		exceedConfig = configStore.findByOption(configStore.exceedKey);
		limitTryConfig = configStore.findByOption(configStore.limitTryKey);
	}
	
	/**
	 * With either setting null nothing is written and configStore is not touched.
	 */
	public static void saveConfigItems(){
		if(exceedConfig != null && limitTryConfig != null){
			configStore.update(exceedConfig);
			configStore.update(limitTryConfig);
		}
	}
	
	public void setFavBgColor(int favBgColor) {
		this.favBgColor = favBgColor;
	}

	public void setClickListener(ChannelClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setGroupNames(ArrayList groupNames) {
		this.groupNames = groupNames;
	}

	public void setChannelNamesByGroup(HashMap channelNamesByGroup) {
		this.channelNamesByGroup = channelNamesByGroup;
	}

	public void setFavTitleColor(int favTitleColor) {
		this.favTitleColor = favTitleColor;
	}

	public void setChannelLinksByGroup(HashMap channelLinksByGroup) {
		this.channelLinksByGroup = channelLinksByGroup;
	}

	/**
	 * Order matters: the four collections are replaced with empty ones before loadChannelGroups
	 * fills them, and the data is loaded before the adapter is attached. One ChannelClickListener
	 * takes group clicks, child clicks and expand and collapse events, and the header offsets are
	 * computed last, once the list has its data.
	 */
	public void setupViews() {
		channelList = findViewById(R.id.channelList);
		// Single choice mode allows one selected row at a time, and the selector is drawn above
		// the row content.
		channelList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		channelList.setDrawSelectorOnTop(true);
		channelLoader = new ChannelDao(this);
		groupLoader = new FavoriteDao(this);
		setGroupNames(new ArrayList());
		setChannelNamesByGroup(new HashMap());
		setChannelLinksByGroup(new HashMap());
		setChannelLogosByGroup(new HashMap());
		
		adapter = new ChannelListAdapter(this);
		loadChannelGroups();
		channelList.setAdapter(adapter);
		adapter.notifyDataSetChanged();		
		// set listeners
		final ChannelClickListener listener = new ChannelClickListener(this);
		setClickListener(listener);
		channelList.setOnGroupClickListener(listener);
		channelList.setOnChildClickListener(listener);
		channelList.setOnGroupExpandListener(listener);
		channelList.setOnGroupCollapseListener(listener);
		
		computeGroupOffsets();
	}


	public void setFavSubTitleColor(int favSubTitleColor) {
		this.favSubTitleColor = favSubTitleColor;
	}

	public void setChannelLogosByGroup(HashMap channelLogosByGroup) {
		this.channelLogosByGroup = channelLogosByGroup;
	}
	
	/**
	 * Getters hand out the fields themselves, so changes made by callers show in the list after
	 * the adapter is notified.
	 */
	public ArrayList getGroupNames() {
		return groupNames;
	}

	public void setFavSelectedColor(int favSelectedColor) {
		this.favSelectedColor = favSelectedColor;
	}

	public HashMap getChannelNamesByGroup() {
		return channelNamesByGroup;
	}
	
	public void setChannelBgColor(int channelBgColor) {
		this.channelBgColor = channelBgColor;
	}
	
	public HashMap getChannelLinksByGroup() {
		return channelLinksByGroup;
	}

	public void setChannelTitleColor(int channelTitleColor) {
		this.channelTitleColor = channelTitleColor;
	}

	public void setChannelNbrColor(int channelNbrColor) {
		this.channelNbrColor = channelNbrColor;
	}

	public ChannelClickListener getClickListener() {
		return clickListener;
	}

	public void setChannelSelectedColor(int channelSelectedColor) {
		this.channelSelectedColor = channelSelectedColor;
	}

	public HashMap getChannelLogosByGroup() {
		return channelLogosByGroup;
	}

	public void setChannelSelectedBgColor(int channelSelectedBgColor) {
		this.channelSelectedBgColor = channelSelectedBgColor;
	}

	public int getFavBgColor() {
		return favBgColor;
	}

	public void setFavSelectedBgColor(int favSelectedBgColor) {
		this.favSelectedBgColor = favSelectedBgColor;
	}

	public int getFavTitleColor() {
		return favTitleColor;
	}

	public int getFavSubTitleColor() {
		return favSubTitleColor;
	}

	public int getChannelBgColor() {
		return channelBgColor;
	}

	public int getChannelTitleColor() {
		return channelTitleColor;
	}

	public int getChannelNbrColor() {
		return channelNbrColor;
	}
	
	/**
	 * Reads every group and every channel once, then for each group scans all channels and keeps
	 * those whose favourite id equals the group's row id, so the work grows with groups times
	 * channels. Channels keep the DAO's order; a channel matching no group appears in no list, and
	 * a group with no channels gets empty lists.
	 */
	private void loadChannelGroups() {
		final ArrayList allChannels = new ArrayList(), allGroups = new ArrayList();
		allChannels.addAll(channelLoader.getAll()); allGroups.addAll(groupLoader.getAll());
		for (int i = 0; i < allGroups.size(); i++) {
			Favorite group = (Favorite)allGroups.get(i);
			getGroupNames().add(group.getName());
			final List channelNames = new ArrayList();
			List channelLinks = new ArrayList();
			List channelLogos = new ArrayList();
			for (int j = 0; j < allChannels.size(); j++) {
				Channel channel = (Channel)allChannels.get(j);
				if (group.getRowId() == channel.getFavoriteId()) {
					channelNames.add(channel.getName());
					channelLinks.add(channel.getLink());
					channelLogos.add(channel.getLinkLogo());
				}
			}
			
			// The three maps are keyed by group name and hold lists that are parallel by index.
			// channelLinksByGroup receives each channel's link, and channelLogosByGroup receives
			// its logo link. Two groups with the same name share one entry, with the later group's
			// lists replacing the earlier ones.
			getChannelNamesByGroup().put(getGroupNames().get(i), channelNames);
			getChannelLinksByGroup().put(getGroupNames().get(i), channelLinks);
			getChannelLogosByGroup().put(getGroupNames().get(i), channelLogos);
		}
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list_generator);
		// Full-screen window that keeps the screen on while the list is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout is set before setupViews looks up channelList, and applyTheme runs after
		// setupViews because it sets the dividers on that list.
		setupActionBar();
		setupViews();
		applyTheme();
		// Focus goes to the list so the D-pad keys act on it.
		channelList.requestFocus();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_list_generator, menu);
		return true;
	}
	
	/**
	 * Back, Menu and the D-pad keys return true, so their default handling, Back's included, does
	 * not run here; other keys, such as volume, go on to super. Back first collapses all open groups
	 * and shows the exit dialog only once every group is closed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back with any group open collapses them all, passing -1 so no group is kept open;
			// the exit dialog appears on the next Back.
			if(allGroupsCollapsed()){
				showExitDialog();
			}else{
				collapseOtherGroups(-1);
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			// Up and down only trigger a redraw here and are consumed.
			adapter.notifyDataSetChanged();
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			selectNextItem();
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			selectPreviousItem();
		}else if(keyCode != KeyEvent.KEYCODE_MENU){
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Left and right are consumed on release as on press, with one more redraw; Menu opens the
		// options menu and then still goes to super, whose result is returned.
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			result = true;
			adapter.notifyDataSetChanged();
		}else{
			if(keyCode == KeyEvent.KEYCODE_MENU){
				openOptionsMenu();
			}
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * This hook is called whenever an item in your options menu is selected. The default implementation simply returns false to have the normal processing happen (calling the item's Runnable or sending a message to its Handler as appropriate). You can use this method for any items for which you would like to do processing without those other facilities.
	 * 
	 * Derived classes should call through to the base class for it to perform the default menu handling.
	 * 
	 * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Import and update both restart MainAct and differ only in the extra; reset and help show
		// dialogs, preferences opens OpenTvPrefs, and any other item goes to super.
		switch(item.getItemId()){

		case R.id.item_import_file:
			launchMainActivity(false);
			break;
			
		case R.id.item_update_channel:
			launchMainActivity(true);
			break;

		case R.id.item_reset_app:
			buildResetDialog().show();
			break;
			
		case R.id.item_prefs:
			openPreferences();
			break;
			
		case R.id.item_help:
			buildAboutDialog().show();
			break;

		default:{
			result = super.onOptionsItemSelected(item);
		}
		} // end switch
		return result;
	}

	/**
	 * This hook is called every time a menu is about to be shown (by being opened or by an event being received by the action item), both for the overflow (3 dots) and the action bar.
	 * 
	 * Derived classes can override this method to modify the menu contents or remove items before each use.
	 * 
	 * Derived classes should call through to the base class for it to perform the default menu handling.
	 * 
	 * @return boolean Return true if the menu should be shown or false otherwise.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	public int getChannelSelectedColor() {
        return channelSelectedColor;
    }

    public int getChannelSelectedBgColor() {
    	return channelSelectedBgColor;
    }

}
