/*
 * Reads the channel link from the starting intent, parses it as a URI and plays it in a VideoView
 * with on-screen media controls. The window is set to full screen before the layout is inflated,
 * so the video fills the display.
 */
package com.solderia.opentv.videoPlayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solderia.opentv.R;
import com.solderia.opentv.expendableList.ListGenerator;

/**
 * Built-in player, used when no installed app plays video: plays the channel link full screen.
 */
public class MediaPlayerAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.media_player);
		VideoView videoView = findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		// The link comes from the ListGenerator.CHANNEL_LINK_KEY string extra of the intent that
		// started this activity.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(ListGenerator.CHANNEL_LINK_KEY)));
		videoView.start();
	}
}
