/*
 * Plays one audio stream at a time and holds the playback notification while it plays, as a
 * service that callers in the same process reach through LocalBinder. play calls stop first, so
 * the old MediaPlayer is released and the foreground notification dropped before a new player is
 * made. The new player prepares asynchronously and starts itself in onPrepared. onDestroy calls
 * stop as well, so no player outlives the service.
 */
package com.quanevan.radioapp.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.quanevan.radioapp.Utils;

import java.io.IOException;

public class RadioService extends Service implements MediaPlayer.OnPreparedListener {

	/**
	 * Never set in this class; RadioManager.stopServiceWhenIdle stops the service only while both
	 * are false.
	 */
	public boolean isPlaying1 = false, isPlaying2 = false;

	private final IBinder binder = new LocalBinder();
	private MediaPlayer mediaPlayer;

	public class LocalBinder extends Binder {
		public RadioService getService() {
			return RadioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Plays the stream, stopping the one that plays, and shows the playback notification
	 * @param streamUrl stream address
	 */
	public void play(String streamUrl) {
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		try {
			mediaPlayer.setDataSource(streamUrl);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Utils.logging(RadioService.class.getSimpleName(), "Cannot play " + streamUrl + ": " + e);
		}
		startForeground(Utils.NOTIFICATION_ID, Utils.getNotificationBuilder(this));
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}

	/**
	 * Stops what plays and removes the playback notification
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		stopForeground(true);
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}
}
