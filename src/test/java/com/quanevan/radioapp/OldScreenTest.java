/*
 * Runs BBSActivityAACOld, whose playback goes through MultiPlayer, from the first click to the
 * screen's end. Each play click makes a new MediaPlayer on the address from the local status
 * server. Clicking another station ends the first player, and clicking the playing station again
 * stops playback and removes the notification. The test opens the server itself, and tearDown
 * closes it.
 */
package com.quanevan.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import statusserver.StatusServer;

@RunWith(RobolectricTestRunner.class)
public class OldScreenTest {

	@After
	public void tearDown() throws Exception {
		Host.server.close();
	}

	@Test
	public void playButtonsStartSwitchAndStopStreamsThroughMultiPlayer() throws Exception {
		Host.statusServer(StatusServer.DEFAULT_STATIONS);
		Host.android();
		ActivityController<BBSActivityAACOld> controller = Host.open(BBSActivityAACOld.class);
		Activity screen = controller.get();
		NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

		Host.click(screen, R.id.imgPlay1);
		ShadowMediaPlayer first = Host.lastPlayer();
		assertEquals(DataSource.toDataSource("http://127.0.0.1:8001"), first.getDataSource());
		assertEquals(State.STARTED, first.getState());
		assertNotNull(shadowOf(notifications).getNotification(Utils.NOTIFICATION_ID));
		assertEquals(R.drawable.pause_i, Host.image(screen, R.id.imgPlay1));

		Host.click(screen, R.id.imgPlay2);
		// Switching stations leaves the first player ended and a new one playing station 2's
		// address.
		assertEquals(State.END, first.getState());
		assertEquals(DataSource.toDataSource("http://127.0.0.1:8002"), Host.lastPlayer().getDataSource());
		assertEquals(State.STARTED, Host.lastPlayer().getState());
		assertEquals(R.drawable.play_i, Host.image(screen, R.id.imgPlay1));

		Host.click(screen, R.id.imgPlay2);
		assertEquals(State.END, Host.lastPlayer().getState());
		assertNull(shadowOf(notifications).getNotification(Utils.NOTIFICATION_ID));
		assertEquals(R.drawable.play_i, Host.image(screen, R.id.imgPlay2));

		Host.click(screen, R.id.imgPlay1);
		// Unlike the main screen, destroying this one while station 1 plays ends the player and
		// removes the notification.
		controller.pause().stop().destroy();
		assertEquals(State.END, Host.lastPlayer().getState());
		assertNull(shadowOf(notifications).getNotification(Utils.NOTIFICATION_ID));
	}
}
