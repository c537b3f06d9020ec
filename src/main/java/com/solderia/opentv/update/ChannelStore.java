package com.solderia.opentv.update;

import android.app.Activity;
import android.widget.Toast;

import com.solderia.opentv.R;
import com.solderia.opentv.database.model.Channel;
import com.solderia.opentv.database.model.ChannelDao;
import com.solderia.opentv.database.model.ChannelGroup;
import com.solderia.opentv.database.model.ChannelGroupDao;
import com.solderia.opentv.database.model.Favorite;
import com.solderia.opentv.database.model.FavoriteDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the parser's channel-to-group map into media.db, or reads the stored list back into it.
 * Groups are numbered 1, 2, 3... by first appearance; that number is each channel's favourite id
 * and the m_fav row id of the group's header.
 */
public class ChannelStore {

	private Activity activity;
	private LinkedHashMap channels;
	private ChannelDao channelDao;
	private ChannelGroupDao groupDao;
	private FavoriteDao favoriteDao;

	public ChannelStore(Activity activity, LinkedHashMap channels) {
		this.activity = activity;
		this.channels = channels;
		channelDao = new ChannelDao(activity);
		groupDao = new ChannelGroupDao(activity);
		favoriteDao = new FavoriteDao(activity);
	}

	/**
	 * Distinct group names in order of first appearance; index + 1 is the group's number.
	 */
	private ArrayList groupNames() {
		ArrayList names = new ArrayList();
		for (Object group : channels.values()) {
			String name = ((ChannelGroup) group).getName();
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	public boolean hasCache() {
		File playlistFile = new File(activity.getCacheDir(), "media.m");
		return playlistFile.length() > 0;
	}

	public boolean hasChannels() {
		return !channels.isEmpty();
	}

	public void clear() {
		channelDao.deleteAll();
		groupDao.deleteAll();
		favoriteDao.deleteAll();
	}

	public void saveChannels() {
		ArrayList names = groupNames();
		for (Object entry : channels.entrySet()) {
			Map.Entry item = (Map.Entry) entry;
			Channel channel = (Channel) item.getKey();
			channel.setFavoriteId(names.indexOf(((ChannelGroup) item.getValue()).getName()) + 1);
			channelDao.insert(channel);
		}
	}

	public void saveGroups() {
		for (Object name : groupNames()) {
			groupDao.insert(new ChannelGroup(-1, (String) name));
		}
	}

	public void saveNames() {
		ArrayList names = groupNames();
		for (int i = 0; i < names.size(); i++) {
			favoriteDao.insert(new Favorite(i + 1, (String) names.get(i)));
		}
	}

	/**
	 * Fetches each logo once into the cache's logos folder, under the channel's logo name.
	 * Default names, logos already there and links that fail are skipped.
	 */
	public void saveLogos() {
		File folder = new File(activity.getCacheDir(), "logos");
		folder.mkdirs();
		for (Object key : channels.keySet()) {
			Channel channel = (Channel) key;
			File logo = new File(folder, channel.getLogo());
			if (channel.getLogo().equals("ch_logo_default") || logo.exists()) {
				continue;
			}
			try {
				InputStream input = new URL(channel.getLinkLogo()).openStream();
				OutputStream output = new FileOutputStream(logo);
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.close();
				input.close();
			} catch (IOException e) {
				logo.delete();
			}
		}
	}

	public void loadCache() {
		ArrayList favorites = favoriteDao.getAll();
		for (Object stored : channelDao.getAll()) {
			Channel channel = (Channel) stored;
			for (Object fav : favorites) {
				Favorite favorite = (Favorite) fav;
				if (favorite.getRowId() == channel.getFavoriteId()) {
					channels.put(channel, new ChannelGroup(favorite.getRowId(), favorite.getName()));
				}
			}
		}
	}

	public void notifyUpdated() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, R.string.parser_error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
