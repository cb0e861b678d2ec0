package com.prironia.onegigabyte;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class SoundPlayer {

	/**
	 * Plays the named asset once; when it can't be played the game goes on silently.
	 */
	public static void play(Context context, String name) {
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(name);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// setDataSource already holds the descriptor, so it can be closed here.
			afd.close();
			
			// Each call builds its own player, so overlapping sounds never share one, and each is
			// released when it ends or fails.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			player.release();
		}
	}
}
