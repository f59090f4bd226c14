/*
 * Stand-in for the AAC decoder library's MultiPlayer (the library is not served by a registry):
 * it hands the stream to Android's MediaPlayer and reports to its PlayerCallback.
 */
package com.spoledge.aacdecoder;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MultiPlayer {

	private final PlayerCallback callback;
	private MediaPlayer mediaPlayer;

	public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.callback = callback;
	}

	public void playAsync(String url) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				player.start();
				callback.playerStarted();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				callback.playerException(new IOException("MediaPlayer error " + what + "/" + extra));
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			callback.playerException(e);
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		callback.playerStopped(0);
	}
}
