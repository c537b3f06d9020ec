package com.solderia.opentv.update;

import android.app.Activity;
import android.app.AlertDialog;

import com.solderia.opentv.R;
import com.solderia.opentv.database.model.Channel;
import com.solderia.opentv.database.model.ChannelGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the cached M3U file into a channel-to-group map and hands that map to the ChannelStore.
 */
public class PlaylistParser {

	/**
	 * Directory in cache to store the new playlist.
	 */
	private String cacheDir;

	/**
	 * Channels mapped to their groups.
	 */

	private LinkedHashMap channels;
	/**
	 * The store gets the same map instance, so whatever parseFile puts into channels is what the
	 * store saves.
	 */
	private ChannelStore store;
	private Activity activity;

	public PlaylistParser(Activity activity) {
		this.activity = activity;
		init();
	}

	/**
	 * Builds the error dialog shown when the playlist cannot be parsed.
	 * 
	 * @param dtitle
	 * @param dmsg
	 * @return
	 */
	private AlertDialog.Builder buildErrorDialog(String dtitle, String dmsg) {
		return new AlertDialog.Builder(activity).setTitle(dtitle)
				.setMessage(dmsg)
				.setPositiveButton(android.R.string.yes, new CancelDialogListener(this))
				.setIcon(android.R.drawable.ic_dialog_alert);
	}

	/**
	 * The quoted value after the attribute's name, wherever it stands in the line. With
	 * tvg-id="1" tvg-name="Foo" and the name tvg-name, this yields Foo.
	 * 
	 * @param String
	 *            line
	 * @param String attribute
	 * @return String value
	 */
	private String quotedValue(String line, String attribute) {
		int start = line.indexOf("\"", line.indexOf(attribute)) + 1; // After its first quote
		return line.substring(start, line.indexOf("\"", start));
	}

	private ArrayList buildLogoNames(ArrayList logoLinks)
	{
		ArrayList logoNames = new ArrayList();

		for (String link : (ArrayList<String>)logoLinks)
		{
			
			if (isValidLogoPath(link))
			{
				// The last path segment becomes the name, e.g. "a/b/c.png" gives "ch_logo_c.png".
				// split drops trailing empty strings, so "a/b/" gives "ch_logo_b".
				int num = link.split("/").length - 1;
				String logoName = "ch_logo_" + link.split("/")[num];

				logoNames.add(logoName);

			} 
			else 
			{
				logoNames.add("ch_logo_default");
			}
		}

		return logoNames;
	}

	private boolean isValidLogoPath(String logoPath)
	{
		// Null, short or slash-free paths get the default logo name.
		if (logoPath != null && logoPath.length() > 5 && logoPath.contains("/"))
		{
			return true;
		}

		return false;
	}
	/**
	 * Parse TVG-name
	 * 
	 * @param line
	 * @return
	 */
	private String parseTvgName(String line) {
		
		String tvgName = null;
		if (line.contains("tvg-name")) {
			tvgName = quotedValue(line, "tvg-name");
		}
		return tvgName;
	}

	/**
	 * Parse url
	 * @param line
	 * @return
	 */
	private String parseUrl(String line)
	{
			// Link lines are kept exactly as read, without trimming.
			return line;
	}

	private void init()
	{
		cacheDir = activity.getCacheDir().getAbsolutePath();
		channels = new LinkedHashMap();
		store = new ChannelStore(activity,channels);
	}

	private String parseTvgLogo(String line)
	{
		String logoLink = null;

		if (line.contains("tvg-logo"))
		{
			logoLink = quotedValue(line, "tvg-logo");
		}
		return logoLink;
	}

	private void updateStore()
	{
		// Old entries are replaced only when both checks pass. Otherwise the cache is loaded and
		// listeners are notified, without saving.
		if (store.hasCache() && store.hasChannels())
		{
			// Clear the old content before saving the new playlist
			store.clear();

			store.saveChannels();
			store.saveGroups();
			store.saveLogos();
			store.saveNames();

		} else {
			store.loadCache();
			store.notifyUpdated();
		}
	}

	private String parseGroupTitle(String line)
	{
		String groupTitle = null;
		if (line.contains("group-title"))
		{
			groupTitle = quotedValue(line, "group-title");

		}

		return groupTitle;
	}
	/**
	 * Reads the stored file and puts all channels with their groups into the
	 * channel map.
	 * 
	 * @return True if the file could be read.
	 */
	private boolean parseFile() {
		String line; // String to store the line from the file

		BufferedReader reader = openReader();
		if (reader == null) {
			return false;
		}

		// Entries are numbered from 0 in file order.
		int pointer = 0; // Counter for M3U entries

		/**
		 * Temporary storage for m3u one entry vars.
		 */

		ArrayList<String> list_num = new ArrayList<String>();
		ArrayList<String> list_chname = new ArrayList<String>();
		ArrayList<String> list_chlink = new ArrayList<String>();

		/**
		 * Logos and categories.
		 */
		ArrayList<String> list_chlogo = new ArrayList<String>();
		ArrayList<String> list_chlogoname = new ArrayList<String>();
		ArrayList<String> list_groups = new ArrayList<String>();

		try (BufferedReader playlist = reader) {
			while ((line = playlist.readLine()) != null) {
				// If line is #EXTM3U, another directive or blank, skip it
				// If line is entry #EXTINF, the next one is the LINK
				if (line.startsWith("#EXTM3U") || line.trim().isEmpty()
						|| (line.startsWith("#") && !line.startsWith("#EXTINF"))) {
					continue;
				}

				// Each entry index must have a link line at the same index, or the loop below
				// throws.
				if (line.startsWith("#EXTINF")) { // If its an EXTINF entry
					list_num.add("" + pointer);
					pointer++;

					// EXTINF vars to be analyzed definitions
					String name, logoUrl, group;

					name = parseTvgName(line);
					list_chname.add(name);

					logoUrl = parseTvgLogo(line);
					list_chlogo.add(logoUrl);

					group = parseGroupTitle(line);
					list_groups.add(group);

				} else { // Else it's a channel link entry.
					list_chlink.add(parseUrl(line));
				}
			}
		} catch (IOException e) {
			// A read error discards everything parsed so far.
			return false;
		}
		
		/* Logo names */
		list_chlogoname = buildLogoNames(list_chlogo);
		
		// Entries without a group title all share this one instance, named by the "other" string.
		ChannelGroup undefinedGroup = new ChannelGroup(-1, activity.getResources()
				.getString(R.string.other));
		/* Parse to LinkedHashMap */
		for (int i = 0; i < list_num.size(); i++) {
			// Each entry gets its own group object, even when titles repeat.
			ChannelGroup group = new ChannelGroup(-1, list_groups.get(i));

			int chNum = Integer.parseInt(list_num.get(i));
			Channel channel = new Channel(-1, chNum, list_chname.get(i), 
					list_chlink.get(i),list_chlogo.get(i),list_chlogoname.get(i),
					-1,-1);
			if (group.getName() == null || group.getName().length() == 0) {
				channels.put(channel, undefinedGroup);
			} else {

				channels.put(channel, group);
			}
		}

		return true;
	}

	/**
	 * Opens a reader on the cached playlist file.
	 */
	private BufferedReader openReader() {
		File playlistFile = new File(cacheDir, "media.m");
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(playlistFile.getPath());

		} catch (IOException e) {
		}
		// A missing or unreadable file gives null, which parseFile reports as failure.
		return fileReader != null ? new BufferedReader(fileReader) : null;
	}

	/**
	 * Parse the playlist file and build data for datastore.
	 */
	public void loadPlaylist() {

		if (parseFile()) {
			updateStore();
		} else {
			// The parse runs on the download's background thread; the dialog needs the UI thread.
			final AlertDialog.Builder errorDialog = buildErrorDialog(
					activity.getResources().getString(R.string.parser_error_title),
					activity.getResources().getString(R.string.parser_error_msg));
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					errorDialog.show();
				}
			});
		}
	}

	/**
	 * Deletes the cached playlist file.
	 * 
	 * @return True upon success.
	 */
	public boolean deleteCachedFile() {
		File cachedFile = new File(cacheDir, "media.m");
		// True only if the file existed and was removed.
		return cachedFile.delete();
	}

}
