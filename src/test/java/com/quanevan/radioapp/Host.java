package com.quanevan.radioapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.ImageView;

import com.quanevan.radioapp.player.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import statusserver.StatusServer;

/** What Android and the outside world do for the app under Robolectric: the status server, service binding, players. */
final class Host {

	static final List<ShadowMediaPlayer> players = new ArrayList<>();
	static StatusServer server;

	/** Starts the status server stand-in with these stations and points the app's HTTP at it. */
	static void statusServer(String... stations) throws IOException {
		server = new StatusServer(0, stations);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Hands the RadioService to bindService as Android does, and lets MediaPlayer take any stream. */
	static RadioService android() {
		Application app = RuntimeEnvironment.getApplication();
		RadioService service = Robolectric.setupService(RadioService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(null));
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return service;
	}

	/** Creates and shows a screen, then lets its station lookup finish. */
	static <T extends Activity> ActivityController<T> open(Class<T> screen) throws InterruptedException {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 1000 && dialog instanceof ProgressDialog && dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controller;
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The drawable resource that an ImageView of the screen shows. */
	static int image(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static ShadowMediaPlayer lastPlayer() {
		return players.get(players.size() - 1);
	}
}
